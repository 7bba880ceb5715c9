/*
 * Counts a pointer as a stylus when its touch-major size at the action's pointer index is exactly
 * zero.
 */
package com.selrara.fiinote.editor.input;

import android.view.MotionEvent;

public final class ZeroTouchMajorChecker extends MotionChecker
{

	@Override
	public final boolean isStylus(MotionEvent event)
	{
		return (event.getTouchMajor((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0);
	}

}
