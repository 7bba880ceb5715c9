/*
 * Posted after the page slides out right. It loads the previous range, resets the scroll and
 * redraws the calendar.
 */
package com.selrara.fiinote.calendar;

final class RefreshPreviousRunnable implements Runnable {
	final CalendarActivity activity;

	RefreshPreviousRunnable(CalendarActivity a) { this.activity = a; }

	@Override
	public final void run() {
		activity.movePrevious(); 
		activity.pageView.resetScroll();
		activity.controller.views.calendarView.invalidate();
    }

}
