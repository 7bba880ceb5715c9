/*
 * Classifies a pointer by its tool type. The index comes from the action's pointer-index bits, so
 * pointer down and up events check the acting pointer and other actions check pointer 0.
 */
package com.selrara.fiinote.editor.input;

import android.view.MotionEvent;

public final class StylusAndEraserChecker extends MotionChecker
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
