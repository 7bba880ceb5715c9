/*
 * Checks SyncBase.parseStatus on raw reply bytes. The status is the big-endian short after the
 * first byte, so 0x03, 0xE7 gives 3 × 256 + 231 = 999. A null reply gives 3, and an empty or
 * two-byte reply gives 4.
 */
package com.selrara.fiinote.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncBaseTest {
	@Test
	public void statusComesFromTheShortAfterTheFirstByte() {
		assertEquals(0, SyncBase.parseStatus(new byte[] { 9, 0, 0, 42 }));
		assertEquals(999, SyncBase.parseStatus(new byte[] { 0, 0x03, (byte) 0xE7 }));
	}

	@Test
	public void noReplyIsThreeAndAnEmptyOrCutReplyIsFour() {
		assertEquals(3, SyncBase.parseStatus(null));
		assertEquals(4, SyncBase.parseStatus(new byte[0]));
		assertEquals(4, SyncBase.parseStatus(new byte[] { 0, 0 }));
	}
}
