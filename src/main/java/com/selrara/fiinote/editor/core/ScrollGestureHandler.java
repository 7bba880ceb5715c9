package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;

import com.selrara.fiinote.fileops.AppSettings;

/**
 * Drag scrolling in the text modes (keyboard, and handwriting with its panel open). A touch is
 * left to the other handlers until it moves past the touch slop with one finger; from then on
 * it scrolls the page, and the lift flings when fast enough. A second finger hands the touch
 * back, so pinch zoom still works.
 */
final class ScrollGestureHandler {
	private final Editor editor;
	private float downX, downY, lastX, lastY;
	private boolean tracking;
	private boolean scrolling;

	ScrollGestureHandler(Editor editor) {
		this.editor = editor;
	}

	final boolean onTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX(), y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			tracking = true;
			scrolling = false;
			AppSettings.sharedState.clear();
			AppSettings.sharedState.addMovement(x, y, event.getEventTime());
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			tracking = false;
			scrolling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!tracking || event.getPointerCount() > 1)
				return false;
			AppSettings.sharedState.addMovement(x, y, event.getEventTime());
			if (!scrolling) {
				float slop = AppSettings.touchSlop > 0 ? AppSettings.touchSlop : 8 * AppSettings.scale;
				if (Math.abs(x - downX) <= slop && Math.abs(y - downY) <= slop)
					return false;
				scrolling = true;
				lastX = x;
				lastY = y;
				// The text view and the long press drop the press they started at the down.
				editor.cancelLongPress();
				editor.longPressHandler.cancel(event, true);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				editor.superOnTouchEvent(cancel);
				cancel.recycle();
			}
			editor.panning = true;
			editor.move(editor.getScrollX() + (int) ((lastX - x) / editor.zoom),
					editor.getScrollY() + (int) ((lastY - y) / editor.zoom), false);
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (!scrolling)
				return false;
			scrolling = false;
			editor.panning = false;
			AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
			int vX = AppSettings.sharedState.getVelocityX();
			int vY = AppSettings.sharedState.getVelocityY();
			if (action == MotionEvent.ACTION_UP
					&& (Math.abs(vX) > AppSettings.minFlingVelocity || Math.abs(vY) > AppSettings.minFlingVelocity))
				editor.fling(-vX, -vY);
			else
				editor.flingBack();
			editor.invalidate();
			return true;
		}
		return false;
	}
}
