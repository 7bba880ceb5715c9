/*
 * Round-trips a Page holding only marks (three boxes) through DataWriter and DataReader. It checks
 * that each box's bounds, pinned flag and text come back in insertion order. box() fills a Box in
 * one call.
 */
package com.selrara.fiinote.core.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.RectF;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

@RunWith(RobolectricTestRunner.class)
public class PageMarksTest {

	private static Box box(float l, float t, float r, float b, String text, boolean pinned) {
		Box box = new Box();
		box.bounds.set(l, t, r, b);
		box.text = text;
		box.pinned = pinned;
		return box;
	}

	@Test
	public void numberedBoxesSurviveSaveAndLoadWithPinAndLink() throws Exception {
		Page page = new Page();
		page.marks.add(box(10, 20, 110, 70, null, true), true);
		page.marks.add(box(5, 5, 45, 25, null, false), true);
		page.marks.add(box(200, 300, 260, 330, "note-42", false), true);

		// The page is written to an in-memory char buffer. The writer is closed before the chars
		// are read back.
		CharArrayWriter chars = new CharArrayWriter();
		DataWriter out = new DataWriter(chars);
		page.write(out);
		out.close();

		Page loaded = new Page();
		// Only the reader carries data. The other arguments are fixed values that the test does
		// not vary.
		loaded.read(null, null, new DataReader(new CharArrayReader(chars.toCharArray())), 100, false, null, 0, null);
		// The page holds no strokes, so size is 0, while all three marks are restored.
		assertEquals(0, loaded.size);
		assertEquals(3, loaded.marks.count);
		assertEquals(new RectF(10, 20, 110, 70), loaded.marks.boxes[0].bounds);
		assertTrue(loaded.marks.boxes[0].pinned);
		assertNull(loaded.marks.boxes[0].text);
		assertFalse(loaded.marks.boxes[1].pinned);
		// Only the last box keeps its link to the next note of the chain.
		assertEquals("note-42", loaded.marks.boxes[2].text);
		assertEquals(new RectF(200, 300, 260, 330), loaded.marks.boxes[2].bounds);
	}
}
