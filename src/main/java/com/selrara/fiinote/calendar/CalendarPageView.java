/*
 * Page container for the calendar that turns the scroll frame's reveal and hide hooks into
 * calendar actions: revealing one side shows the next range and the other shows the previous
 * range. A reveal start is refused while the calendar view is drawing a gesture.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;

public class CalendarPageView extends SimpleScrollFrameLayout {
	private final CalendarActivity calendarActivity;

	public CalendarPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		calendarActivity=(CalendarActivity)context;
	}

	@Override
	protected final void onHidden() {
		// When a color picker was open, its color becomes the activity's color index and brush
		// underline, and its settings are committed before it is dropped.
		if(colorPicker!=null){
            calendarActivity.colorIndex=colorPicker.getColor();
        	calendarActivity.controller.views.brushButton.setUnderlineColor(calendarActivity.colorIndex);
        	calendarActivity.controller.views.brushButton.invalidate();
            colorPicker.commitSettings(true);
            colorPicker=null;
        }
	}

	@Override
	protected final boolean canRevealStart() {
		if(calendarActivity.controller.views.calendarView.drawingGesture){
			return false;
		}
		calendarActivity.controller.views.calendarView.cancelGesture();
    	calendarActivity.controller.views.todoList.resetTouchState();
		return true;
	}

	@Override
	protected final boolean canRevealEnd() {
		calendarActivity.showNextPage();
		return true;
	}

	@Override
	protected final boolean canRevealOther() {
		calendarActivity.showPreviousPage();
		return true;
	}
}
