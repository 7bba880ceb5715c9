/*
 * Posted by changeDate. It loads the months around the target day, then slides the page in from
 * the side that matches the direction of the move.
 */
package com.selrara.fiinote.calendar;

import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.io.CalendarUtil;

final class SlideRunnable implements Runnable {
	final CalendarActivity activity;
	private final int year;
	private final int month;
	private final int day;
	private final int fromYear;
	private final int fromMonth;
	SlideRunnable(CalendarActivity activity, int year, int month, int day,
			int fromYear, int fromMonth) {
		this.activity = activity;
		this.year = year;
		this.month = month;
		this.day = day;
		this.fromYear = fromYear;
		this.fromMonth = fromMonth;
	}

	@Override
	public final void run(){
		// month is zero-based, like the date view's month, so it is raised by one for
		// CalendarUtil.
		activity.controller.loadDate(CalendarUtil.getAdjacentMonths(year, month+1, day));
		activity.pageView.resetScroll();
		activity.controller.views.calendarView.invalidate();
		// A later target starts one page width to the right. For example, moving from month 3 to
		// month 5 of the same year gives startX = width, while an earlier target starts from the
		// left.
		final int startX = (fromYear<year || (fromYear==year && fromMonth<month))?activity.pageView.getWidth():-activity.pageView.getWidth();
		final TranslateAnimation animation = new TranslateAnimation(startX, 0.0f, 0, 0.0f);
		animation.setDuration(300);
		activity.pageView.startAnimation(animation);
	}
}
