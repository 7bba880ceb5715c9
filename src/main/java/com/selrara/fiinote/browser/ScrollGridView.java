/*
 * A drag-sort grid that also turns a horizontal swipe into scrolling browser.scrollFrame, passing
 * other touches on to the grid. ACTION_DOWN records the start point and turns tracking on.
 * ACTION_MOVE decides between a swipe and a vertical scroll, loads the recent-pages or toolbar
 * menu into the frame and scrolls the frame with the finger. ACTION_UP or ACTION_CANCEL then opens
 * the menu, runs a release action or animates the frame back to its closed offset. Setting lastX
 * to Integer.MIN_VALUE marks a gesture as handled, so its later events are swallowed.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.DragSortGridView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.leftmenu.RecentPagesView;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;

public class ScrollGridView extends DragSortGridView
{
	final BrowserActivity browser;
	/**
	 * Integer.MIN_VALUE means the current gesture is finished; otherwise this is the raw X of the
	 * previous event.
	 */
	private int lastX = Integer.MIN_VALUE;
	private int downX, downY;
	private long downTime;
	private boolean notSwiping, scrollingVertically, tracking;
	
	public ScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		browser = (BrowserActivity) context;
	}
	
	/**
	 * With tracking off, every event up to the next ACTION_DOWN goes straight to the grid and
	 * skips the swipe handling.
	 */
	public final void resetDragState()
	{
		tracking = false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Raw screen coordinates, which the view's own position and scrolling do not affect.
		final int x = (int) ev.getRawX();
		final int y = (int) ev.getRawY();
		
		// swipe gestures
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			downTime = System.currentTimeMillis();
			lastX = x;
			downX = x;
			downY = y;
			notSwiping = true;
			scrollingVertically = false;
			tracking = true;
			return super.dispatchTouchEvent(ev);
		}
		else if (!tracking)
		{
			return super.dispatchTouchEvent(ev);
		}
		else if (lastX == Integer.MIN_VALUE)
		{
			return true;
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			// A swipe starts once the finger has moved more than 66 units sideways, unless it
			// first moved 33 units vertically; at scale 2 these are 132 and 66 pixels.
			if (!scrollingVertically && notSwiping)
				if (Math.abs(x - downX) > 11 * 6 * AppSettings.scale)
					notSwiping = false;
			
			if (!notSwiping)
			{
				int xd;
				
				// While thirdLineRoot is visible, the frame shows the recent-pages menu and opens
				// fully once it has been dragged 20 units past its closed position: 5 units for
				// left hand, getClosedOffset otherwise.
				if (browser.thirdLineRoot.getVisibility() == View.VISIBLE)
				{
					if (browser.scrollFrame.getState() != R.layout.nest_menu_recent_layout)
					{
						browser.scrollFrame.showContent
							(R.layout.nest_menu_recent_layout, false, false, null);
						new RecentPagesView(browser, false);
					}
					
					xd = browser.scrollFrame.getScrollX();
					
					if (AppSettings.load(null).leftHand)
					{
						if (xd > (int)(5 * AppSettings.scale) + 20 * AppSettings.scale)
						{
							browser.scrollFrame.openDefault();
							browser.scrollFrame.invalidate();
							
							lastX = Integer.MIN_VALUE;
							return true;
						}
					}
					else
					{
						if (xd < browser.scrollFrame.getClosedOffset() - 20 * AppSettings.scale)
						{
							browser.scrollFrame.openDefault();
							browser.scrollFrame.invalidate();
							
							lastX = Integer.MIN_VALUE;
							return true;
						}
					}
				}
				else
				{
					if (browser.scrollFrame.getState() != R.layout.nest_menu_layout)
					{
						browser.scrollFrame.showContent
							(R.layout.nest_menu_layout, false, false, null);
						new ToolbarButtonBinder(browser);
					}
					
					// A swipe of more than 170 units in the hand-dependent direction, begun more
					// than 180 ms after the down event, posts GridRecentMenuTask after 100 ms and
					// ends the gesture.
					if (browser.scrollFrame.getState() == R.layout.nest_menu_layout && 
						System.currentTimeMillis() - downTime > 180 &&
						((AppSettings.load(null).leftHand && x - downX < -170 * AppSettings.scale) ||
						(!AppSettings.load(null).leftHand && x - downX > 170 * AppSettings.scale)))
					{
						browser.scrollFrame.postDelayed(new GridRecentMenuTask
								(this), 100);
						
						lastX = Integer.MIN_VALUE;
						return true;
					}
					
					xd = browser.scrollFrame.getScrollX();
				}
				
				// delta
				
				xd -= x - lastX;
				int dir = x - downX;
				
				// clamp only while moving towards the menu
				if (AppSettings.load(null).leftHand)
				{
					if (dir < 0)
					{
						// Left hand: the scroll is held between 5 units and the content width plus
						// 10 units, but only while dir < 0. Right hand: between 0 and
						// getClosedOffset, but only while dir > 0.
						int autoFinish = (int) (5 * 2 * AppSettings.scale) +
							browser.scrollFrame.getContentWidth();
						
						if (xd < (int)(5 * AppSettings.scale))
							xd = (int)(5 * AppSettings.scale);
						else if (xd > autoFinish)
							xd = autoFinish;
					}
				}
				else
				{
					if (dir > 0)
					{
						int autoFinish = browser.scrollFrame.getClosedOffset();
						
						if (xd < 0)
							xd = 0;
						else if (xd > autoFinish)
							xd = autoFinish;
					}
				}
				
				// finish up
				
				browser.scrollFrame.scrollTo(xd, 0);
				lastX = x;
				
				// The grid receives a cancel, so it drops any press or drag it began while the
				// frame is being moved.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				
				return true;
			}
			else
			{
				if (!scrollingVertically && (Math.abs(y - downY) > 11 * 3 * AppSettings.scale))
					scrollingVertically = true;
				
				return super.dispatchTouchEvent(ev);
			}
		}
		else if ((ev.getAction() == MotionEvent.ACTION_UP ||
			ev.getAction() == MotionEvent.ACTION_CANCEL))
		{
			// The gesture ends here whichever branch runs below.
			lastX = Integer.MIN_VALUE;
			
			if (!notSwiping)
			{
				int xd;
				xd = browser.scrollFrame.getScrollX();
				
				int dir = x - downX;
				
				// Left hand: opens the menu past the 20-unit threshold, otherwise a rightward drag
				// of over 100 units opens the calendar. Right hand mirrors this, and a leftward
				// drag opens the editor with a null path.
				if (AppSettings.load(null).leftHand)
				{
					// show if > limit
					if (xd > (int)(5 * AppSettings.scale) + 20 * AppSettings.scale)
					{
						browser.scrollFrame.openDefault();
						browser.scrollFrame.invalidate();
						
						lastX = Integer.MIN_VALUE;
						return true;
					}
					// actions when released
					if (dir > 100 * AppSettings.scale)
					{
						browser.openCalendar();
						browser.scrollFrame.invalidate();
						
						lastX = Integer.MIN_VALUE;
						return true;
					}
				}
				else
				{
					// show if > limit
					if (xd < browser.scrollFrame.getClosedOffset() - 20 * AppSettings.scale)
					{
						browser.scrollFrame.openDefault();
						browser.scrollFrame.invalidate();
						
						lastX = Integer.MIN_VALUE;
						return true;
					}
					// actions when released
					if (dir < -100 * AppSettings.scale)
					{
						browser.openEditorWithPath(null);
						browser.scrollFrame.invalidate();
						
						lastX = Integer.MIN_VALUE;
						return true;
					}
				}
				
				// animate back to the closed position
				int scrollX = browser.scrollFrame.getScrollX();
				int delta = browser.scrollFrame.getClosedOffset() - scrollX;
				
				browser.scrollFrame.scroller.startScroll(scrollX, 0, delta, 0);
				
				browser.scrollFrame.invalidate();
			}
			else
			{
				return super.dispatchTouchEvent(ev);
			}
			
			return true;
		}
		
		// Other actions, such as extra pointers, reach the grid only while no swipe is in
		// progress.
		return notSwiping ? super.dispatchTouchEvent(ev) : true;
	}
}
