package com.selrara.fiinote.editor.input;

import android.view.MotionEvent;

/**
 * Decides from the device's input sources, not the individual pointer.
 */
public final class TouchDeviceChecker extends MotionChecker
{

	@Override
	public final boolean isStylus(MotionEvent event)
	{
		// all of the source bits 0x103 must be reported by the device
		return (event.getDevice().getSources() & 0x103) == 0x103;
	}
}
