package com.selrara.fiinote.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindHelperLevelTest {
	@Test
	public void queriesCarryTheirLevelAndOnlyTextLevelsKeepAKey() {
		assertEquals(0, FindHelper.parseLevel("0_plan b"));
		assertEquals("plan b", FindHelper.stripPrefix(0, "0_plan b"));
		assertEquals(8, FindHelper.parseLevel("8_a b"));
		assertEquals("a b", FindHelper.stripPrefix(8, "8_a b"));
		assertEquals(4, FindHelper.parseLevel("4"));
		assertNull(FindHelper.stripPrefix(4, "4"));
		assertEquals(5, FindHelper.parseLevel("5"));
		// an empty key or an unknown level is no query
		assertEquals(-1, FindHelper.parseLevel("0_"));
		assertEquals(-1, FindHelper.parseLevel("7_x"));
		assertEquals(-1, FindHelper.parseLevel("9"));
	}
}
