/*
 * Receives finished gestures from the CreateGestureActivity overlay but does nothing with them;
 * GestureOverlayListener.onGestureEnded captures the gesture instead.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

final class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener
{
	final CreateGestureActivity activity;

	GesturePerformedListener( CreateGestureActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onGesturePerformed( GestureOverlayView overlay , Gesture gesture )
	{
	}
}
