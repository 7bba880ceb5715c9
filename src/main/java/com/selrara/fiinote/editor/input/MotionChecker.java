package com.selrara.fiinote.editor.input;

import android.view.MotionEvent;

/**
 * Tells from a motion event whether a stylus (or its eraser end) made it; each subclass reads it
 * from what its API level offers.
 */
public abstract class MotionChecker
{
	public abstract boolean isStylus(MotionEvent event);

	// checkers that cannot tell the eraser end apart never report it
	public boolean isEraser(MotionEvent event)
	{
		return false;
	}
}
