/*
 * Receives overlay gesture callbacks and updates the controller's shared state. A cancelled stroke
 * cancels recognition, and a finished stroke is recorded for recognizeAndApply.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.view.MotionEvent;

final class GestureListener implements GestureOverlayView.OnGestureListener {
	
	final GestureController controller;
	
	private GestureListener(GestureController _controller){
		controller = _controller;
	}

	GestureListener(GestureController _controller, byte unused){
		this(_controller);
	}
		
	/** {@inheritDoc} */
	@Override
	public final void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onGestureCancelled(GestureOverlayView overlay,
			MotionEvent event) {
		controller.cancelGesture();
	}

	/** {@inheritDoc} */
	@Override
	public final void onGestureEnded(GestureOverlayView overlay,
			MotionEvent event) {
		if ( controller.recognizing){
			controller.ended = true;
			final Gesture gesture = overlay.getGesture();
			// The first finished stroke is kept. If a later end reports a different Gesture
			// object, recognition is cancelled instead.
			if ( controller.gesture==null ){
				controller.gesture = gesture;
			}else{
				if ( gesture!=controller.gesture){
					controller.cancelGesture();
					return;
				}
			}
			// Strokes with a total length under 120 are dropped, so recognizeAndApply only
			// restores its pending text.
			if (controller.gesture.getLength() < 120.0f) {
				controller.gesture = null;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onGestureStarted(GestureOverlayView overlay,
			MotionEvent event) {
	}

}
