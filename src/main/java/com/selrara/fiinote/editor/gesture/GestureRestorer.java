/*
 * Posted by CreateGestureActivity.onRestoreInstanceState to draw the restored gesture back onto
 * the overlay once the main thread runs it.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.GestureOverlayView;

final class GestureRestorer implements Runnable
{
	final CreateGestureActivity activity;

	private final GestureOverlayView overlay;

	GestureRestorer( CreateGestureActivity activity , GestureOverlayView overlay )
	{
		this.activity = activity;
		this.overlay = overlay;
	}

	@Override
	public final void run()
	{
		overlay.setGesture( activity.gesture );
	}
}
