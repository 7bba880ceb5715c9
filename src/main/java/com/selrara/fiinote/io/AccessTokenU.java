package com.selrara.fiinote.io;

class AccessTokenU {
	private AccessTokenU() {
	}

	AccessTokenU(byte b) {
		this();
	}
}
