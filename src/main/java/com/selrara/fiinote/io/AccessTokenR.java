/*
 * Stateless class; the byte constructor ignores its argument and calls the no-argument one.
 */
package com.selrara.fiinote.io;

class AccessTokenR {
	AccessTokenR() {
	}

	AccessTokenR(byte b) {
		this();
	}
}
