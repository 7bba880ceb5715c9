/*
 * Posted after the page slides out left. It loads the next range, resets the scroll and redraws
 * the calendar.
 */
package com.selrara.fiinote.calendar;

final class RefreshNextRunnable implements Runnable {
	final CalendarActivity activity;

	RefreshNextRunnable(CalendarActivity a) { this.activity = a; }

	@Override
	public final void run() {
		activity.moveNext(); 
		activity.pageView.resetScroll();
		activity.controller.views.calendarView.invalidate();
    }

}
