package com.selrara.fiinote.io;

/** Bytes to upper-case hex text and back (two digits a byte). */
public final class HexEncoder {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexEncoder() { }

	public static String encode(byte[] bytes) {
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			text[i * 2] = DIGITS[(bytes[i] >> 4) & 15];
			text[i * 2 + 1] = DIGITS[bytes[i] & 15];
		}
		return new String(text);
	}

	/** Either case is read; an odd length or a non-hex digit throws IllegalArgumentException. */
	public static byte[] decode(String text) {
		if ((text.length() & 1) != 0)
			throw new IllegalArgumentException("odd hex length");
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(text.charAt(i * 2), 16);
			int lo = Character.digit(text.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not a hex digit");
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
