/*
 * Checks that FontStyleSpan's marked and flagged states and its colour survive writeTo followed by
 * readFrom through DataWriter and DataReader over an in-memory string, and that copy keeps them.
 */
package com.selrara.fiinote.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontStyleSpanTest {
	/**
	 * Writes the span, reads it back into a fresh span and asserts that readFrom reports the
	 * expected count: 4 with a colour set, 1 with only a flag.
	 */
	private static FontStyleSpan roundTrip(FontStyleSpan span, int expectedLength) throws Exception {
		StringWriter out = new StringWriter();
		DataWriter writer = new DataWriter(out);
		span.writeTo(writer);
		// The writer is flushed first, so the StringWriter holds every written character before it
		// is read back.
		writer.flush();
		FontStyleSpan read = new FontStyleSpan(0, null);
		assertEquals(expectedLength, read.readFrom(null, null, 0, new DataReader(new StringReader(out.toString())), null));
		return read;
	}

	@Test
	public void markedFlaggedAndColourSurviveTheNoteFile() throws Exception {
		FontStyleSpan span = new FontStyleSpan(0, null);
		span.setMarked(true);
		span.setValue(0x123456);
		FontStyleSpan read = roundTrip(span, 4);
		assertTrue(read.isMarked());
		assertFalse(read.isFlagged());
		// Only the low 24 bits are compared, so any other bits kept in extra don't affect the
		// colour check.
		assertEquals(0x123456, read.extra & 0xffffff);
		// A copy carries the same state.
		FontStyleSpan copy = (FontStyleSpan) read.copy();
		assertTrue(copy.isMarked());
		assertEquals(0x123456, copy.extra & 0xffffff);
	}

	@Test
	public void noColourWritesOnlyTheFlagByte() throws Exception {
		FontStyleSpan span = new FontStyleSpan(0, null);
		span.setFlagged(true);
		FontStyleSpan read = roundTrip(span, 1);
		assertTrue(read.isFlagged());
		assertFalse(read.isMarked());
		assertEquals(0, read.extra);
	}
}
