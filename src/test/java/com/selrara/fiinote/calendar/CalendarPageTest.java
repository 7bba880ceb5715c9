/*
 * Runs the calendar screen under Robolectric and checks two things about its handwritten month
 * page: undo and redo of strokes through the view model, and saving a dirty page when the screen
 * turns off. Each test begins with start(). It mounts a test device, prepares the note store,
 * builds the activity and empties the page, so counts start from zero.
 */
package com.selrara.fiinote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Intent;
import android.os.Looper;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {

	private static CalendarActivity start() {
		TestDevice.mount("device-calendar");
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// The page is cleared after setup so that anything loaded for the month cannot shift the
		// size, head and tail checks.
		activity.controller.datePage.content.clear();
		return activity;
	}

	private static Element stroke() {
		return BrushRegistry.NONE.highlightBrush.createElement(0xff0000, new float[] { 0, 0, 10, 10 }, 1f);
	}

	@Test
	public void undoOfTheLastStrokeRemovesThatStrokeOnly() {
		CalendarActivity activity = start();
		Page page = activity.controller.datePage.content;

		// Strokes are recorded the way the handwriting page commits them.
		Element first = stroke(), second = stroke();
		activity.viewModel.recordDelete();
		page.addElement(first);
		// The clock moves two seconds between the two strokes, so they are recorded at distinct
		// times. The undo below is expected to remove only the second stroke.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		activity.viewModel.recordDelete();
		page.addElement(second);

		// advance() acts as the undo here. Afterwards one element is left, and it is the first
		// stroke.
		activity.viewModel.advance();
		assertEquals(1, page.size);
		assertSame(first, page.head);

		// Redo puts it back at the end.
		activity.viewModel.back();
		assertEquals(2, page.size);
		assertSame(second, page.tail);
	}

	@Test
	public void screenOffSavesTheHandwrittenMonthPage() {
		CalendarActivity activity = start();
		Calendar now = Calendar.getInstance();
		// The month from Calendar.MONTH is zero-based, hence the +1: month index 0 gives "-1.ntc"
		// after the year.
		File saved = new File(AppSettings.load(activity).appDir + "calendar/" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + ".ntc");
		// Deleting any earlier file first means that existence afterwards proves a fresh save.
		saved.delete();
		Page page = activity.controller.datePage.content;
		page.addElement(stroke());
		// markDirty flags unsaved changes. The save is expected to clear the flag again.
		page.markDirty();

		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper runs the work posted by the broadcast before the file and flag
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saved.exists());
		assertFalse(page.dirty);
	}
}
