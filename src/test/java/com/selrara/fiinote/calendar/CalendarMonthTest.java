/*
 * Tests CalendarActivity's month screen through its controller's views: the month grid, the paint
 * and eraser buttons, the task list of the selected day, and the context menu that makes new pages
 * and tasks. Each test builds the activity on a prepared note index and draws the grid once,
 * because the grid fills its cells and selects today only when drawn. The touch helper sends a
 * timed press or drag and then gives the main looper a second, so delayed handlers have run before
 * anything is read.
 */
package com.selrara.fiinote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.notes.NoteEntry;

/** The month screen's jobs, started as the browser's calendar button starts it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest {
	private CalendarActivity activity;

	/** The month the screen shows, counted from year 0. */
	private int shownMonth() {
		// One number for year and month makes a one-month step compare as plus or minus one, even
		// across a year boundary.
		return activity.controller.views.dateView.year * 12 + activity.controller.views.dateView.month;
	}

	@Before
	public void start() {
		TestDevice.mount("device-calendar");
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// The month grid fills its cells, and selects today, when it is drawn.
		CalendarView grid = activity.controller.views.calendarView;
		// Bitmap.createBitmap rejects a width or height of 0, which the grid has before any
		// layout, so each side is at least 1.
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(grid.getWidth(), 1), Math.max(grid.getHeight(), 1), Bitmap.Config.ARGB_8888)));
	}

	/** A press on a header button, or a drag in ten moves. */
	private static void touch(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// With x1 equal to x0 no moves are sent and the touch is a plain press. Otherwise each
		// move goes a tenth of the way: from x0 = 100 to x1 = 195 the moves land at 109.5, 119,
		// and so on to 195.
		for (int i = 1; x1 != x0 && i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		// The up comes 20 ms after the last move, which is at t + 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Paint mode on the 1st, with a 95 px line drawn across the middle row, from one day into the next. */
	private CalendarView strokeAcrossTwoDays() {
		// Clearing the day's content first means a count of 1 afterwards is the stroke drawn here.
		activity.controller.datePage.content.clear();
		CalendarView grid = activity.controller.views.calendarView;
		grid.selectDay(1);
		touch(activity.controller.views.paintButton, 2, 2, 2, 2);
		// The line starts at 20% of the width on the row at 40% of the height and runs 95 px to
		// the right.
		touch(grid, grid.getWidth() * 0.2f, grid.getHeight() * 0.4f, grid.getWidth() * 0.2f + 95, grid.getHeight() * 0.4f);
		return grid;
	}

	@Test
	public void strokeAcrossTwoDaysIsKeptAndTheDayStays() {
		strokeAcrossTwoDays();
		assertEquals(1, activity.controller.datePage.content.size);
		assertEquals(1, activity.controller.views.dateView.day);
	}

	/** The eraser tests its drag against a map of drawn pixels, so this test draws them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eraserDraggedAcrossAStrokeRemovesIt() {
		CalendarView grid = strokeAcrossTwoDays();
		touch(activity.controller.views.eraserButton, 2, 2, 2, 2);
		// A short drag from 30 px above the stroke to 30 px below it, between 40 and 50 px along
		// its 95 px length, so it crosses the line.
		touch(grid, grid.getWidth() * 0.2f + 40, grid.getHeight() * 0.4f - 30, grid.getWidth() * 0.2f + 50, grid.getHeight() * 0.4f + 30);
		assertEquals(0, activity.controller.datePage.content.size);
		assertEquals(1, activity.controller.views.dateView.day);
	}

	@Test
	public void swipeRightShowsThePreviousMonthAndSwipeLeftTheNext() {
		int shown = shownMonth();
		// what the grid, the task list and the page frame call on a drag to the right
		activity.showNextPage();
		// 200 ms lets the change of month finish before the month is read.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(shown - 1, shownMonth());
		activity.showPreviousPage();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		activity.showPreviousPage();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// showNextPage went back one month, so two calls to showPreviousPage end one month after
		// the start.
		assertEquals(shown + 1, shownMonth());
	}

	@Test
	public void selectedDayListsItsPagesAndNewPageIsDatedThatDay() {
		Calendar first = Calendar.getInstance();
		// The 1st of the current month at the current time of day.
		first.set(Calendar.DAY_OF_MONTH, 1);
		NoteEntry note = NoteManager.getNotes().createNote(activity, "##all", first.getTimeInMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("Rent");
		file.textDirty = true;
		assertTrue(file.save(activity, true, false, true));
		// The count before the new page is added, for the check after the menu action.
		int pages = NoteManager.getNotes().notesOnDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1).length;

		activity.controller.views.calendarView.selectDay(1);
		assertEquals(1, activity.controller.views.dateView.day);
		boolean listed = false;
		// The selected day's list must hold the note's page among its items.
		for (int i = 0; i < activity.controller.views.todoList.getAdapter().getCount(); i++)
			listed |= note.fileName.equals(((BrowserItem) activity.controller.views.todoList.getAdapter().getItem(i)).label);
		assertTrue(listed);

		// Context item 21 makes a page dated the selected day, the 1st, and opens it in the
		// editor.
		activity.onContextItemSelected(new RoboMenuItem(21));
		assertEquals(pages + 1, NoteManager.getNotes().notesOnDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1).length);
		assertEquals(FiiNote.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newTaskForTheSelectedDayIsStoredAndScheduled() {
		// Context item 20 opens the form for a new task on the selected day.
		activity.onContextItemSelected(new RoboMenuItem(20));
		((EditText) activity.findViewById(R.id.title)).setText("Call the plumber");
		TimePicker picker = (TimePicker) activity.findViewById(R.id.as_tpPicker);
		Calendar at = Calendar.getInstance();
		// Two hours ahead; if that passes midnight, the lookup below uses the next day's date too,
		// since it reads the same Calendar.
		at.add(Calendar.HOUR_OF_DAY, 2);
		picker.setHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(at.get(Calendar.MINUTE));
		activity.findViewById(R.id.ok).performClick();

		Alarm stored = null;
		for (Alarm a : AlarmScheduler.getInstance().getAlarmsOnDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH)))
			if ("Call the plumber".equals(a.label))
				stored = a;
		// stored stays null, and this line throws, when no alarm with the label was saved on that
		// day.
		assertEquals(at.get(Calendar.HOUR_OF_DAY), stored.hour);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The task must also have been handed to the system AlarmManager.
		assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
	}
}
