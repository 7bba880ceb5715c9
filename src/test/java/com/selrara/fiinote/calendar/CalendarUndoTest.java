package com.selrara.fiinote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.NoteManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarUndoTest {

	private static Element stroke() {
		return BrushRegistry.NONE.highlightBrush.createElement(0xff0000, new float[] { 0, 0, 10, 10 }, 1f);
	}

	@Test
	public void undoOfTheLastStrokeRemovesThatStrokeOnly() {
		File device = new File("target/device-calendar").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		Page page = activity.controller.datePage.content;
		page.clear();

		// Strokes are recorded the way the handwriting page commits them.
		Element first = stroke(), second = stroke();
		activity.viewModel.recordDelete();
		page.addElement(first);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		activity.viewModel.recordDelete();
		page.addElement(second);

		activity.viewModel.advance();
		assertEquals(1, page.size);
		assertSame(first, page.head);

		// Redo puts it back at the end.
		activity.viewModel.back();
		assertEquals(2, page.size);
		assertSame(second, page.tail);
	}
}
