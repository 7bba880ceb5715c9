package com.selrara.fiinote.io;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writer for numbers and length-prefixed strings stored as chars.
 *
 */
public final class DataWriter extends FilterWriter {
	public static int maxLength = 55000;
	public static int magic = 1802185000;

	public DataWriter(Writer out) {
		super(out);
	}

	public final void writeInt(int value) throws IOException {
		if (value < 0)
			value = 0;

		// Two chars of 15 bits each, plus 1 so no char is 0; DataReader.readInt reverses this.
		super.write(new char[] { (char) ((value >> 15) + 1), (char) ((value & 0x7FFF) + 1) });
	}

	public final void writeLong(long value) throws IOException {
		if (value < 0)
			value = 0;

		// Four chars, the top one holding bits 45 and up, the others 15 bits each, plus 1.
		super.write(new char[] { (char) ((value >> 45) + 1), (char) (((value >> 30) & 0x7FFF) + 1),
				(char) (((value >> 15) & 0x7FFF) + 1), (char) ((value & 0x7FFF) + 1) });
	}

	public final void writeString(String value) throws IOException {
		if (value == null || value.length() == 0) {
			writeLength(0);
			return;
		}

		int length = value.length();
		if (length > maxLength) {
			value = value.substring(0, maxLength);
			length = maxLength;
		}

		writeLength(length);

		super.write(value);
	}

	public final void writeLength(int l) throws IOException {
		if (l < 0)
			l = 0;

		char len = (char) (l + 1);
		super.write(len);
	}
}
