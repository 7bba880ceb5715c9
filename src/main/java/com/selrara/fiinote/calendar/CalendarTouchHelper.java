package com.selrara.fiinote.calendar;

import android.view.MotionEvent;

import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Finger filter of the calendar page. With palm rejection set to ignore fingers, a gesture that a
 * finger starts in a drawing mode (1 or 2) is ignored as a whole; pen gestures and every gesture
 * of the month grid (mode 0) pass.
 */
final class CalendarTouchHelper {
	private final CalendarActivity activity;
	private boolean ignoring;

	CalendarTouchHelper(CalendarView view, CalendarActivity activity) {
		this.activity = activity;
	}

	final boolean isIgnored(MotionEvent event) {
		// The decision is taken on the first pointer and kept until the next one goes down.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			ignoring = activity.lastMode != 0
					&& AppSettings.load(activity).palmRejected
					&& AppSettings.load(activity).palmRejectedAction == 2
					&& !ButtonEventDispatcher.isPen(event)
					&& !ButtonEventDispatcher.isSideButton(event);
		}
		return ignoring;
	}
}
