package com.selrara.fiinote.io;

class AccessTokenS {
	private AccessTokenS() {
	}

	AccessTokenS(byte b) {
		this();
	}
}
