/*
 * Writes values with DataWriter into a char buffer and reads them back with DataReader in the same
 * order, since the stream carries no field names. The first test covers ints on either side of
 * 0x7FFF and 0x8000, a large int, a negative int, a long and both a real and a null string. The
 * second sends a 20,000-character string through a byte stream split at 10,000 bytes, so the
 * reader gets it in pieces.
 */
package com.selrara.fiinote.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataWriterTest {
	@Test
	public void numbersAndStringsWrittenForAPageReadBackInOrder() throws Exception {
		CharArrayWriter chars = new CharArrayWriter();
		DataWriter writer = new DataWriter(chars);
		writer.writeInt(0);
		writer.writeInt(0x7FFF);
		writer.writeInt(0x8000);
		writer.writeInt(123456789);
		writer.writeInt(-5);
		writer.writeLong(1700000000123L);
		writer.writeString("page");
		// A null string is written so that it reads back as null, not as an empty string.
		writer.writeString(null);
		writer.flush();

		DataReader reader = new DataReader(new CharArrayReader(chars.toCharArray()));
		assertEquals(0, reader.readInt());
		assertEquals(0x7FFF, reader.readInt());
		assertEquals(0x8000, reader.readInt());
		assertEquals(123456789, reader.readInt());
		// negative values are stored as 0
		assertEquals(0, reader.readInt());
		assertEquals(1700000000123L, reader.readLong());
		assertEquals("page", reader.readShortString());
		assertNull(reader.readShortString());
	}

	@Test
	public void aLongStringThatArrivesInTwoPartsIsReadWhole() throws Exception {
		char[] text = new char[20000];
		Arrays.fill(text, 'w');
		CharArrayWriter chars = new CharArrayWriter();
		DataWriter writer = new DataWriter(chars);
		writer.writeString(new String(text));
		writer.writeInt(7);
		writer.flush();

		// Each 'w' is one UTF-8 byte, so the split at 10,000 falls in the middle of the string.
		byte[] bytes = chars.toString().getBytes("UTF-8");
		// The first part ends at byte 10,000, so a single read cannot go past that point.
		SequenceInputStream parts = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 10000),
				new ByteArrayInputStream(bytes, 10000, bytes.length - 10000));
		// The 8192-character buffer is smaller than the string, so readShortString must keep
		// reading until it has all 20,000 characters.
		DataReader reader = new DataReader(new BufferedReader(new InputStreamReader(parts, "UTF-8"), 8192));
		assertEquals(new String(text), reader.readShortString());
		// Reading the int that follows shows the reader stopped exactly at the end of the string.
		assertEquals(7, reader.readInt());
	}
}
