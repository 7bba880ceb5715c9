/*
 * Turns touches on a drag-sort grid into drags and clicks. On each down, onTouch records the touch
 * point, the item under it and that item's top-left corner. The gesture detector it feeds then
 * reports either a long press, which starts a drag on that item unless a long-click listener
 * claims it, or a tap, which goes to the grid's click listener. onTouch returns false on every
 * path, so the grid still handles each event.
 */
package com.selrara.fiinote.commonviews;

import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

public final class DragSortTouchListener extends ListItemDragImage implements OnGestureListener, OnTouchListener
{
	private boolean dragging = false;
	private boolean enabled = true;
	private int downX, downY;

	private GestureDetector gestureDetector;
	private DragSortGridView grid;
	private int downPosition = -1, dragPosition = -1;
	private int offsetX, offsetY;
	private int[] childLocation = new int[2];

	public DragSortTouchListener(DragSortGridView grid)
	{
		super(grid);
		this.grid = grid;
		gestureDetector = new GestureDetector(grid.getContext(), this);
	}

	public final void enableSort()
	{
		this.enabled = true;
	}

	@Override
	public final boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e)
	{
		if (downPosition != -1)
		{
			grid.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			OnItemLongClickListener longClickListener = grid.getDragLongClickListener();
			// A long-click listener that returns true claims the press, and no drag starts; the
			// listener receives a null view and id 0.
			if (longClickListener == null || !longClickListener.onItemLongClick(grid, null, downPosition, 0))
			{
				// The flags are 12 when sorting is enabled and 0 otherwise. The touch is passed
				// relative to the item, so a down at (130, 250) on an item at (100, 200) passes
				// (30, 50).
				dragging = grid.startDrag(downPosition, enabled ? 12 : 0, downX - offsetX, downY - offsetY);
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e)
	{
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e)
	{
		AdapterView.OnItemClickListener clickListener = grid.getDragClickListener();
		if (clickListener != null && dragPosition != -1)
		{
			clickListener.onItemClick(grid, null, dragPosition, 0);
		}
		return true;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent ev)
	{
		// While the grid is dragging or drag is disabled, the detector gets no events, so no long
		// press or tap can fire mid-drag.
		if (!grid.isDragEnabled() || grid.isDragging())
			return false;
		// Long presses and taps fire on later events or a timer, after the down branch below has
		// stored the positions they read.
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnumber = grid.pointToPosition(x, y);
			if (itemnumber == AdapterView.INVALID_POSITION)
			{
				itemnumber = -1;
			}
			else
			{
				View childView = grid.getChildAt(itemnumber - grid.getFirstVisiblePosition());
				int rawX = (int) ev.getRawX();
				int rawY = (int) ev.getRawY();
				if (childView != null)
				{
					childView.getLocationOnScreen(childLocation);
					// The raw touch must lie strictly inside the child's screen rectangle; a touch
					// on its edge or in a gap counts as no item.
					if (rawX > childLocation[0] && rawY > childLocation[1] && rawX < childLocation[0] + childView.getWidth() && rawY < childLocation[1] + childView.getHeight())
					{
						offsetX = childView.getLeft();
						offsetY = childView.getTop();
					}
					else
					{
						itemnumber = -1;
					}
				}
				else
				{
					itemnumber = -1;
				}
			}
			// Both positions are reset on every down, so a tap or press never acts on an earlier
			// item.
			dragPosition = itemnumber;
			downPosition = itemnumber;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			dragging = false;
		}
		}
		return false;
	}
}
