/*
 * Keeps a drag-sort grid scrolling while a dragged item sits beyond an edge bound. start posts
 * this runnable to the grid. Each run derives a speed from how far the drag reaches past the upper
 * or lower bound, scrolls by that speed times the milliseconds since the previous step, and
 * reposts itself 10 ms later. stop removes any pending post, and a run also ends the scroll once
 * the list can go no further. Direction 0 scrolls up and any other value scrolls down.
 */
package com.selrara.fiinote.commonviews;

import android.os.SystemClock;
import android.view.View;

final class AutoScroller implements Runnable
{
	final DragSortGridView grid;
	private int direction;
	private boolean stopped;
	private boolean running;
	private float speed;
	private long startTime, currentTime, elapsed, startUptime;
	private int scrollDelta;

	public AutoScroller(DragSortGridView grid)
	{
		this.grid = grid;
		running = false;
	}

	public final void start(int direction)
	{
		if (!running)
		{
			stopped = false;
			running = true;
			// Both clocks start now, so the first step's elapsed time covers only the posting
			// delay.
			startTime = startUptime = SystemClock.uptimeMillis();
			this.direction = direction;
			this.grid.post(this);
		}
	}

	public final boolean isRunning()
	{
		return running;
	}

	public final int getDirection()
	{
		// -1 means that no scroll is in progress.
		return running ? direction : -1;
	}

	public final void stop()
	{
		this.grid.removeCallbacks(this);
		running = false;
	}

	public final void run()
	{
		if (stopped)
		{
			running = false;
			return;
		}

		int first = this.grid.getFirstVisiblePosition();
		int last = this.grid.getLastVisiblePosition();
		int count = this.grid.getCount();
		int pt = this.grid.getPaddingTop();
		int listHeight = this.grid.getHeight() - pt - this.grid.getPaddingBottom();
		// minY is whichever of the last touch and the dragged view's bottom edge is higher, and
		// maxY is whichever of the touch and its top edge is lower. Scrolling up measures maxY
		// above the upper bound, and scrolling down measures minY below the lower bound.
		int minY = Math.min(this.grid.lastY, ((DragSortGridView) this.grid).dragCenterY + this.grid.dragViewHalfHeight);
		int maxY = Math.max(this.grid.lastY, ((DragSortGridView) this.grid).dragCenterY - this.grid.dragViewHalfHeight);
		// Scrolling up stops when no child is attached or when item 0 already sits at the top
		// padding. Scrolling down stops when the last child is missing or when the final item's
		// bottom is inside the content area.
		if (direction == 0)
		{
			View firstChild = this.grid.getChildAt(0);
			if (firstChild == null)
			{
				running = false;
				return;
			}
			else if (first == 0 && firstChild.getTop() == pt)
			{
				running = false;
				return;
			}
			speed = this.grid.listener.interpolate((this.grid.upperScrollBound - maxY) / this.grid.upperScrollOffset);
		}
		else
		{
			View lastChild = this.grid.getChildAt(last - first);
			if (lastChild == null)
			{
				running = false;
				return;
			}
			else if (last == count - 1 && lastChild.getBottom() <= listHeight + pt)
			{
				running = false;
				return;
			}
			speed = -this.grid.listener.interpolate((minY - this.grid.lowerScrollBound) / this.grid.lowerScrollOffset);
		}
		currentTime = SystemClock.uptimeMillis();
		elapsed = currentTime - startTime;
		// At 0.4 px/ms over 25 ms the step is 10 px, and clamping to listHeight keeps a long stall
		// from jumping more than one screen.
		scrollDelta = Math.round(speed * elapsed);
		if (scrollDelta >= 0)
		{
			scrollDelta = Math.min(listHeight, scrollDelta);
		}
		else
		{
			scrollDelta = Math.max(-listHeight, scrollDelta);
		}
		this.grid.suppressLayout = true;
		this.grid.smoothScrollBy(-scrollDelta, 0);
		this.grid.suppressLayout = false;
		// Resetting the start makes each step count only the time since the previous step.
		startTime = currentTime;
		this.grid.postDelayed(this, 10);
	}
}
