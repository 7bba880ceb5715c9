/*
 * Tracks the gesture being drawn in CreateGestureActivity. The stored gesture is cleared whenever
 * a stroke starts or is cancelled, and the done button is enabled only when a finished gesture is
 * long enough to keep.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.GestureOverlayView;
import android.view.MotionEvent;

final class GestureOverlayListener implements GestureOverlayView.OnGestureListener
{
	final CreateGestureActivity activity;

	GestureOverlayListener( CreateGestureActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onGesture( GestureOverlayView overlay , MotionEvent event )
	{

	}

	@Override
	public final void onGestureCancelled( GestureOverlayView overlay , MotionEvent event )
	{
		activity.gesture = null;
		activity.doneButton.setEnabled( false );
	}

	@Override
	public final void onGestureEnded( GestureOverlayView overlay , MotionEvent event )
	{
		activity.gesture = overlay.getGesture();

		// discard strokes that are too short
		if ( activity.gesture.getLength() < 120f )
		{
			activity.gesture = null;
			// A gesture with length under 120 is dropped and the overlay cleared without a fade,
			// so addGesture sees no gesture.
			overlay.clear( false );
			activity.doneButton.setEnabled( false );
		}
		else
			activity.doneButton.setEnabled( true );
	}

	@Override
	public final void onGestureStarted( GestureOverlayView overlay , MotionEvent event )
	{
		activity.gesture = null;
	}

}
