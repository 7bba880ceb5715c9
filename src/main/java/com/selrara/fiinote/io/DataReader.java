package com.selrara.fiinote.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads numbers and strings stored as chars holding 15 bits each.
 *
 */

public final class DataReader extends FilterReader {
	public DataReader(Reader in) {
		super(in);
	}

	// A reader may hand over fewer chars than asked for in one read, so reading goes on until the
	// buffer is full or the input ends.
	private int readFully(char[] buf) throws IOException {
		int n = 0;
		for (int r; n < buf.length && (r = read(buf, n, buf.length - n)) > 0;)
			n += r;
		return n;
	}

	public final long readLong() throws IOException {
		char[] buf = new char[4];
		if (buf.length != readFully(buf))
			throw new IOException();
		return (((long) buf[0] - 1) << 45) | (((long) buf[1] - 1) & 0x00007FFF)
				<< 30 | (((long) buf[2] - 1) & 0x00007FFF) << 15
				| (((long) buf[3] - 1) & 0x00007FFF);
	}

	public final int readInt() throws IOException {
		char[] buf = new char[2];

		if (buf.length != readFully(buf))
			throw new IOException();

		return ((buf[0] - 1) << 15) | ((buf[1] - 1) & 0x00007FFF);
	}

	public final int readByte() throws IOException {
		int value = read();
		if (-1 == value)
			throw new IOException();
		value--;
		return value;
	}

	public final String readShortString() throws IOException {
		int len = readByte();
		if (len <= 0)
			return null;

		char[] buf = new char[len];

		if (buf.length != readFully(buf))
			throw new IOException();
		return new String(buf);
	}

	public final String readString() throws IOException {
		int len = readInt();
		if (len <= 0)
			return null;
		char[] buf = new char[len];

		if (buf.length != readFully(buf))
			throw new IOException();
		return new String(buf);
	}
}
