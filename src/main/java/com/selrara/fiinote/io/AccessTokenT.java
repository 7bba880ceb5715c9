package com.selrara.fiinote.io;

class AccessTokenT {
	private AccessTokenT() {
	}

	AccessTokenT(byte b) {
		this();
	}
}
