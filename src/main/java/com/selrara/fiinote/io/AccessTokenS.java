/*
 * Stateless class; the byte constructor ignores its argument and calls the no-argument one.
 */
package com.selrara.fiinote.io;

class AccessTokenS {
	AccessTokenS() {
	}

	AccessTokenS(byte b) {
		this();
	}
}
