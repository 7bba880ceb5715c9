/*
 * A view whose hover events feed handleSecondaryButton. That method tracks the secondary button in
 * static fields shared by every instance, and on release forwards any press shorter than one
 * second to ButtonEventDispatcher.
 */
package com.selrara.fiinote.editor.input;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public final class HoverButtonView extends View
{

	public HoverButtonView(Context context)
	{
		super(context);
	}

	private static boolean	buttonPressed	= false;

	private static long	pressStartTime;

	// a short press and release of the secondary button is forwarded to the dispatcher
	public static void handleSecondaryButton(final MotionEvent event)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try
			{
				final int state = event.getButtonState();
				// Only a state of exactly the secondary button counts as a press; combined with
				// another button it is not counted.
				if (state == 0x02)
				{
					if (!buttonPressed)
					{
						pressStartTime = System.currentTimeMillis();
						buttonPressed = true;
					}
				}
				else if (buttonPressed && state == 0)
				{
					buttonPressed = false;
					// Example: a release 999 ms after the press is dispatched, while one at 1000
					// ms is not.
					if (System.currentTimeMillis() - pressStartTime < 1000L) ButtonEventDispatcher.getInstance().dispatch(event);
				}
			}
			catch (final Exception ex)
			{
			}
		}
	}

	@Override
	public final boolean onHoverEvent(final MotionEvent event)
	{
		getContext();
		handleSecondaryButton(event);
		return super.onHoverEvent(event);
	}
}
