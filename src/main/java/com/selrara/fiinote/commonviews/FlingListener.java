/*
 * Turns fast horizontal flings into content flings on the sliding panel when flinging is enabled
 * and the panel is visible. It then ends the fling and never consumes the event.
 */
package com.selrara.fiinote.commonviews;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

final class FlingListener extends SimpleOnGestureListener
{
	final SlidingPanel panel;

	FlingListener(SlidingPanel panel)
	{
		this.panel = panel;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (!panel.flingEnabled || !panel.panelVisible)
			return false;

		int panelwidth = panel.content.getWidth();

		// With a 500 px panel, a rightward fling acts only while the offset is above -100, and a
		// leftward one only while it is below 100.
		if (velocityX > panel.flingVelocity)
		{
			if (panel.offset > -panelwidth / 5)
			{
				panel.content.fling(velocityX);
			}
		}
		else if (velocityX < -panel.flingVelocity)
		{
			if (panel.offset < panelwidth / 5)
				panel.content.fling(velocityX);
		}
		panel.endFling();
		return false;
	}
}
