package com.selrara.fiinote.calendar;

import android.view.MotionEvent;

/**
 * The calendar page's long press and pinch, fed from CalendarView.onTouchEvent: every event goes
 * to onEvent, and a down that does not start a stroke also to onStart.
 */
public final class CalendarGestureDetector {
	private final LongPressDetector longPress;
	private final CalendarScaleListener scaleListener;
	private final CalendarView view;

	public CalendarGestureDetector(CalendarActivity activity, CalendarView view) {
		this.view = view;
		this.longPress = new LongPressDetector(activity, view);
		this.scaleListener = new CalendarScaleListener(view, activity);
	}

	/** Passes the event to the pinch tracker and to a pending long press. */
	public final void onEvent(MotionEvent event) {
		scaleListener.handleTouch(event);
		longPress.handleTouch(event);
	}

	/** Arms the long press for a new touch. */
	public final void onStart(MotionEvent event) {
		longPress.startLongPress(event);
	}

	/** True while a pinch runs. */
	public final boolean hasActiveGesture() {
		return view.scaleState >= 0;
	}

	/** Drops a pending long press. */
	public final void reset() {
		if (!longPress.isIdle()) {
			longPress.cancelLongPress();
		}
	}
}
