/*
 * Passes touches to a multi-touch detector and turns gestures of three or more fingers into zoom
 * events on the layout. Each event carries the focus x, with phase 0 at the start, 2 for each
 * update and 1 at the end. The layout's touchConsumed flag is set when such a gesture is accepted;
 * it gates the updates and the end, and the end clears it.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.filter.GestureListener;
import com.selrara.fiinote.editor.filter.MultiTouchDetector;

final class ScrollGestureListener implements GestureListener
{
	final ScrollFrameLayout layout;
	private final MultiTouchDetector detector;
	private float focusX, focusY;

	public ScrollGestureListener(ScrollFrameLayout layout, Context context)
	{
		this.layout = layout;
		detector = new MultiTouchDetector(context, this);
	}

	public final void onScaleEnd()
	{
		if (layout.touchConsumed)
		{
			this.layout.onZoomTouchEvent(focusX, 1);
			layout.touchConsumed = false;
		}
	}

	public final boolean onTouchEvent(MotionEvent event)
	{
		detector.onTouchEvent(event);
		return true;
	}

	public final boolean onScale(MultiTouchDetector detector, long timeDelta)
	{
		if (layout.touchConsumed)
		{
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			this.layout.onZoomTouchEvent(focusX, 2);
		}
		return false;
	}

	/**
	 * A gesture starts only while the content is hidden and the layout allows a reveal.
	 */
	public final boolean onScaleBegin(MultiTouchDetector detector, MotionEvent event)
	{
		// Only when three fingers
		if (!layout.isContentShown() && event.getPointerCount() >= 3 && this.layout.canRevealStart())
		{
			layout.touchConsumed = true;
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			this.layout.onZoomTouchEvent(focusX, 0);
			return true;
		}
		else
		{
			return false;
		}
	}
}
