package com.selrara.fiinote.io;

class AccessTokenR {
	private AccessTokenR() {
	}

	AccessTokenR(byte b) {
		this();
	}
}
