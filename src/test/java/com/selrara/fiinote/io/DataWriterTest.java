package com.selrara.fiinote.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;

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
}
