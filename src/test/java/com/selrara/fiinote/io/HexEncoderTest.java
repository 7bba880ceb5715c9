package com.selrara.fiinote.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexEncoderTest {
	@Test
	public void encodedBytesDecodeToTheSameBytes() {
		byte[] bytes = { 0, 1, 0x7f, (byte) 0x80, (byte) 0xff, 0x2a };
		String text = HexEncoder.encode(bytes);
		assertEquals("00017F80FF2A", text);
		assertArrayEquals(bytes, HexEncoder.decode(text));
		assertArrayEquals(bytes, HexEncoder.decode(text.toLowerCase()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void oddLengthIsRefused() {
		HexEncoder.decode("ABC");
	}

	@Test(expected = IllegalArgumentException.class)
	public void nonHexDigitIsRefused() {
		HexEncoder.decode("0G");
	}
}
