/*
 * A drag-sort list that also turns a horizontal swipe into scrolling browser.scrollFrame, while
 * other touches go to the list. ACTION_DOWN records the start point and turns tracking on.
 * ACTION_MOVE decides between a swipe and a vertical scroll, loads the recent-pages or toolbar
 * menu into the frame and drags the frame along with the finger. ACTION_UP or ACTION_CANCEL opens
 * the menu, runs a release action or animates the frame back to its closed offset. lastX =
 * Integer.MIN_VALUE marks a handled gesture whose remaining events are swallowed.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.DragSortListView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.leftmenu.RecentPagesView;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;

public class ScrollListView extends DragSortListView
{
	final BrowserActivity browser;
	/**
	 * Integer.MIN_VALUE means the gesture is finished; otherwise this is the raw X of the previous
	 * event.
	 */
	private int lastX = Integer.MIN_VALUE;
	private int downX, downY;
	private long downTime;
	private boolean notSwiping, scrollingVertically, tracking;
	
	public ScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		browser = (BrowserActivity) context;
	}
	
	/**
	 * Until the next ACTION_DOWN, all events bypass the swipe handling and go straight to the
	 * list.
	 */
	public final void endTouch()
	{
		tracking = false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Raw screen coordinates, which the view's own position and scrolling do not affect.
		final int x = (int) ev.getRawX();
		final int y = (int) ev.getRawY();
		
		// swipe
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
			// A swipe begins after more than 66 units of sideways travel, unless 33 units of
			// vertical travel came first; at scale 2 these are 132 and 66 pixels.
			if (!scrollingVertically && notSwiping)
				if (Math.abs(x - downX) > 11 * 6 * AppSettings.scale)
					notSwiping = false;
			
			if (!notSwiping)
			{
				int xd;
				
				// With thirdLineRoot visible, the recent-pages menu is loaded and opens fully once
				// dragged 20 units past its closed position: 5 units for left hand,
				// getClosedOffset otherwise.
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
					
					// A swipe of over 170 units in the hand-dependent direction, begun more than
					// 180 ms after the down event, posts ListRecentMenuTask after 100 ms and ends
					// the gesture.
					if (browser.scrollFrame.getState() == R.layout.nest_menu_layout && 
							System.currentTimeMillis() - downTime > 180 &&
						(AppSettings.load(null).leftHand && x - downX < -170 * AppSettings.scale ||
						!AppSettings.load(null).leftHand && x - downX > 170 * AppSettings.scale))
					{
						browser.scrollFrame.postDelayed(new ListRecentMenuTask
								(this), 100);
						
						lastX = Integer.MIN_VALUE;
						return true;
					}
					
					xd = browser.scrollFrame.getScrollX();
				}
				
				// delta
				
				xd -= x - lastX;
				
				// The clamp applies whichever way the finger moves: left hand between 5 units and
				// the content width plus 10 units, right hand between 0 and getClosedOffset. With
				// lastX 300, x 310 and a scroll of 200, xd becomes 190 before clamping.
				if (AppSettings.load(null).leftHand)
				{
					int autoFinish = (int) (5 * 2 * AppSettings.scale) + browser.scrollFrame.getContentWidth();
					
					if (xd < (int)(5 * AppSettings.scale))
						xd = (int)(5 * AppSettings.scale);
					else if (xd > autoFinish)
						xd = autoFinish;
				}
				else
				{
					int autoFinish = browser.scrollFrame.getClosedOffset();
					
					if (xd < 0)
						xd = 0;
					else if (xd > autoFinish)
						xd = autoFinish;
				}
				
				// finish up
				
				browser.scrollFrame.scrollTo(xd, 0);
				lastX = x;
				
				// The list gets a cancel, so it drops any press or drag it started while the frame
				// is moving.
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
		
		// Other actions, such as extra pointers, reach the list only while no swipe is in
		// progress.
		return notSwiping ? super.dispatchTouchEvent(ev) : true;
	}
}
