/*
 * Task list that shares horizontal drags with the calendar page. A sideways drag of more than 40
 * scaled pixels, made before any vertical scroll, stops feeding the list and scrolls the page
 * instead. On release, the drag distance picks the next page, the previous page or a snap back.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.selrara.fiinote.fileops.AppSettings;

public class TaskListView extends ListView {
	private final CalendarActivity activity;
	private boolean interceptTouches, isVerticalScroll;
	private int downX, downY, lastRawX = Integer.MIN_VALUE;
	
	public TaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (CalendarActivity)context;
	}

	/**
	 * The list then ignores events until the next ACTION_DOWN.
	 */
	public final void resetTouchState() {
		lastRawX = Integer.MIN_VALUE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	final int eventX = (int)event.getRawX();
    	final int eventY = (int)event.getRawY();
        final int action = event.getAction();

        if(action == MotionEvent.ACTION_DOWN) {
        	this.activity.controller.views.calendarView.cancelGesture();
	 		// A new touch cancels any calendar gesture and passes layout 0 to the page's
	 		// showContent.
	 		this.activity.pageView.showContent(0, false,false,null);
        	lastRawX = eventX;
        	downX = eventX;
        	downY = eventY;
        	interceptTouches = true;
        	isVerticalScroll = false;
        	return super.dispatchTouchEvent(event);
        } else if(lastRawX == Integer.MIN_VALUE) return true;
        
        if(action == MotionEvent.ACTION_MOVE) {
        	// With a scale of 2, the drag starts after 80 pixels sideways, and a page change needs
        	// more than 160.
        	if(!isVerticalScroll && interceptTouches && Math.abs(eventX - downX) > 40 * AppSettings.scale){
        		interceptTouches = false;
        	}
        	if(!interceptTouches){
        		int deltaX = lastRawX - eventX;
    			this.activity.pageView.scrollBy(deltaX, 0);
    			lastRawX = eventX;
        		// The list receives a cancel instead of the move, so it stops handling the touch
        		// while the page moves.
        		event.setAction(MotionEvent.ACTION_CANCEL);
        		super.dispatchTouchEvent(event);
        	}else{
    			// Vertical movement past the same threshold first locks the gesture to the list.
    			if(!isVerticalScroll && Math.abs(eventY - downY) > 40 * AppSettings.scale)
    	        	isVerticalScroll = true;
            	return super.dispatchTouchEvent(event);
        	}
        } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        	lastRawX = Integer.MIN_VALUE;
        	if(interceptTouches) return super.dispatchTouchEvent(event);
        	// A rightward drag beyond 80 scaled pixels shows the next page, and a leftward one
        	// shows the previous page. Anything shorter snaps the page back.
        	final int newDiffX = eventX - downX;
    		if(newDiffX > 80 * AppSettings.scale)
         		this.activity.showNextPage();
			else if(newDiffX < -80 * AppSettings.scale)
         		this.activity.showPreviousPage();
         	else
         		this.activity.pageView.snapBack();
	 		this.activity.pageView.invalidate();
        }
    	// Moves handled by the page are consumed here.
    	if(interceptTouches) return super.dispatchTouchEvent(event);
    	return true;
    }
}
