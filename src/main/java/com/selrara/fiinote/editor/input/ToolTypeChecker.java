/*
 * Detects stylus and eraser pointers from their reported tool type, at the pointer index encoded
 * in the event's action, which is 0 for moves.
 */
package com.selrara.fiinote.editor.input;

import android.view.MotionEvent;

public final class ToolTypeChecker extends MotionChecker
{
	
	@Override
	public final boolean isStylus(MotionEvent event)
	{
		return event.getToolType((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == MotionEvent.TOOL_TYPE_STYLUS;
	}

	@Override
	public final boolean isEraser(MotionEvent event)
	{
		return event.getToolType((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == MotionEvent.TOOL_TYPE_ERASER;
	}
}
