package com.selrara.fiinote.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;

/**
 * Scrolling frame for the calendar page. Its context must be a CalendarActivity, because the
 * constructor casts it.
 */
public class CalendarPageView extends SimpleScrollFrameLayout {
	private final CalendarActivity activity2;

	public CalendarPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity2=(CalendarActivity)context;
	}

	@Override
	protected final void onHidden() {
		// On hide, the picked color is copied to the activity and the brush button before the
		// picker is dismissed.
		if(colorPicker!=null){
            activity2.colorIndex=colorPicker.getColor();
        	activity2.controller.views.brushButton.setUnderlineColor(activity2.colorIndex);
        	activity2.controller.views.brushButton.invalidate();
            colorPicker.commitSettings(true);
            colorPicker=null;
        }
	}

	@Override
	protected final boolean canRevealStart() {
		// Reveal is refused while the calendar view is busy. Otherwise pending gestures and the
		// to-do list are reset first.
		if(activity2.controller.views.calendarView.drawingGesture){
			return false;
		}
		activity2.controller.views.calendarView.cancelGesture();
    	activity2.controller.views.todoList.resetTouchState();
		return true;
	}

	@Override
	protected final boolean canRevealEnd() {
		activity2.showNextPage();
		return true;
	}

	@Override
	protected final boolean canRevealOther() {
		activity2.showPreviousPage();
		return true;
	}
}
