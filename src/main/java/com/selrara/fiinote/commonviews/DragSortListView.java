package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView twin of DragSortGridView: a long press lifts the item under the finger, the copy
 * follows the finger vertically, and the release is reported to the DropListener with the row
 * it was dropped on.
 */
public class DragSortListView extends ListView
{
	private final ListItemDragImage dragHelper;
	private final GestureDetector gestureDetector;
	private DropListener dropListener;
	private OnItemLongClickListener dragLongClickListener;
	private View dragView, liftedChild;
	private final Point dragOffset = new Point();
	private int downX, downY, touchOffsetY;
	private int downPosition = -1, hoverPosition = -1;
	private boolean moved;

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		dragHelper = new ListItemDragImage(this);
		gestureDetector = new GestureDetector(context, new LongPressListener(this));
	}

	public final void setDropListener(DropListener dropListener)
	{
		this.dropListener = dropListener;
	}

	public final boolean isDragging()
	{
		return dragView != null;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		// Kept here rather than in the list: a long press asks it first, and only when it
		// doesn't claim the press does the drag start, as in DragSortGridView.
		dragLongClickListener = listener;
	}

	final void onLongPress()
	{
		if (downPosition == -1 || dragView != null)
			return;
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		if (dragLongClickListener == null || !dragLongClickListener.onItemLongClick(this,
				getChildAt(downPosition - getFirstVisiblePosition()), downPosition, getItemIdAtPosition(downPosition)))
			startDrag();
	}

	final void startDrag()
	{
		if (downPosition == -1 || dragView != null)
			return;
		View child = getChildAt(downPosition - getFirstVisiblePosition());
		View view = dragHelper.createFloatView(downPosition);
		if (child == null || view == null)
			return;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		dragView = view;
		dragView.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
		dragView.layout(0, 0, child.getWidth(), child.getHeight());
		touchOffsetY = downY - child.getTop();
		dragOffset.set(child.getLeft(), child.getTop());
		hoverPosition = downPosition;
		moved = false;
		// INVISIBLE keeps the lifted row's slot in the list.
		child.setVisibility(View.INVISIBLE);
		liftedChild = child;
		// The list drops its own press and scroll tracking for this gesture.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every event reaches the long-press detector once, whichever view ends up handling it.
		if (dragView == null)
		{
			recordDown(ev);
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return dragView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (dragView == null)
			return super.onTouchEvent(ev);
		int y = (int) ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_MOVE:
			dragOffset.y = y - touchOffsetY;
			dragHelper.onDragStart(dragOffset);
			int position = pointToPosition(downX, y);
			if (position != INVALID_POSITION && position != hoverPosition)
			{
				hoverPosition = position;
				moved = true;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		}
		return true;
	}

	private void recordDown(MotionEvent ev)
	{
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			downPosition = pointToPosition(downX, downY);
			if (downPosition == INVALID_POSITION)
				downPosition = -1;
		}
	}

	private void endDrag(boolean drop)
	{
		View floatView = dragView;
		dragView = null;
		dragHelper.destroyFloatView(floatView);
		liftedChild.setVisibility(View.VISIBLE);
		int from = downPosition;
		downPosition = -1;
		invalidateViews();
		// A cancel cleans up without reporting a drop.
		if (drop && dropListener != null && hoverPosition >= 0 && hoverPosition < getCount())
			dropListener.onDrop(this, from, hoverPosition, moved);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (dragView != null)
		{
			canvas.save();
			canvas.translate(dragOffset.x, dragOffset.y);
			// The floating copy is drawn at alpha 100 of 255, like the grid's.
			canvas.saveLayerAlpha(0, 0, dragView.getWidth(), dragView.getHeight(), 100);
			dragView.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
	}

	static final class LongPressListener extends GestureDetector.SimpleOnGestureListener
	{
		final DragSortListView list;

		LongPressListener(DragSortListView list)
		{
			this.list = list;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			list.onLongPress();
		}
	}
}
