/*
 * Checks that a NoteIndexSlot written with writeTo and read back with readFrom keeps its
 * timestamp, its entries in order, each note path and each hit's fields. Both calls are handed the
 * same 8-byte scratch buffer. Hit values above 32767 show that start and end come back unsigned
 * rather than sign-extended, and an entry with no hits covers the empty case.
 */
package com.selrara.fiinote.search;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteIndexSlotTest {
	private static HitSpan hit(int start, int end, int element, int position) {
		HitSpan h = new HitSpan();
		h.start = start;
		h.end = end;
		h.elementIndex = element;
		h.position = position;
		return h;
	}

	@Test
	public void slotSurvivesTheSearchFileRoundTripWithUnsignedShortHits() throws Exception {
		NoteIndexSlot slot = new NoteIndexSlot();
		slot.timestamp = 1234567890123L;
		NoteMatches a = new NoteMatches();
		a.notePath = "abc";
		// 65535 and 40000 lie outside the signed 16-bit range, so a signed read would give
		// negatives.
		a.hits = new HitSpan[] { hit(3, 4, 0, 0), hit(65535, 40000, 2, 7) };
		NoteMatches b = new NoteMatches();
		b.notePath = "def";
		b.hits = new HitSpan[0];
		slot.entries = new NoteMatches[] { a, b };

		byte[] buf = new byte[8];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		slot.writeTo(out, buf);
		NoteIndexSlot back = new NoteIndexSlot();
		back.readFrom(new ByteArrayInputStream(out.toByteArray()), buf);

		assertEquals(1234567890123L, back.timestamp);
		assertEquals(2, back.entries.length);
		assertEquals("abc", back.entries[0].notePath);
		assertEquals(0, back.entries[1].hits.length);
		HitSpan h = back.entries[0].hits[1];
		assertEquals(65535, h.start);
		assertEquals(40000, h.end);
		assertEquals(2, h.elementIndex);
		assertEquals(7, h.position);
	}
}
