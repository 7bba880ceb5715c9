package com.selrara.fiinote.editor.filter;

import android.view.MotionEvent;

/**
 * Receives the pinch gestures a MultiTouchDetector recognises.
 */
public interface GestureListener {
	/** A two-finger gesture starts; returning false ignores it. */
	boolean onScaleBegin(MultiTouchDetector detector, MotionEvent event);

	/** The fingers moved; eventTime is the time of the move. Returns whether it was taken. */
	boolean onScale(MultiTouchDetector detector, long eventTime);

	/** The gesture ended or was cancelled. */
	void onScaleEnd();
}
