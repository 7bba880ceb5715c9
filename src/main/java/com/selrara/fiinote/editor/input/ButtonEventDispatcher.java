package com.selrara.fiinote.editor.input;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Hands a stylus side-button click to the registered listener (the editor), and tells the
 * editor's touch handlers what kind of pointer made an event, through a MotionChecker chosen by
 * API level.
 */
public final class ButtonEventDispatcher
{
	private static ButtonEventDispatcher	instance;

	private static MotionChecker		checker;

	private MotionListener			listener;

	private ButtonEventDispatcher()
	{
	}

	public static synchronized ButtonEventDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new ButtonEventDispatcher();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checker = new StylusAndEraserChecker();
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) checker = new ToolTypeChecker();
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) checker = new TouchDeviceChecker();
			else checker = new ZeroTouchMajorChecker();
		}
		return instance;
	}

	private static MotionChecker getChecker()
	{
		getInstance();
		return checker;
	}

	// adds a hover catcher over the editor's container, so side-button clicks made while hovering
	// reach the editor; it takes no touch and lets hover events pass on to the views below
	public static void attach(ViewGroup parent)
	{
		if (parent == null) return;
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof HoverButtonView) return;
		parent.addView(new HoverButtonView(parent.getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void register(MotionListener motionListener)
	{
		listener = motionListener;
	}

	public void dispatch(MotionEvent event)
	{
		if (listener != null) listener.onMotionEvent(event);
	}

	private static int pointerIndex(MotionEvent event)
	{
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	public static boolean isStylus(MotionEvent event)
	{
		try
		{
			return getChecker().isStylus(event);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	// either end of a pen: the tip or the eraser
	public static boolean isPen(MotionEvent event)
	{
		try
		{
			return getChecker().isStylus(event) || getChecker().isEraser(event);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	// a pointer from a device that reports hovering (a stylus source)
	public static boolean isHover(MotionEvent event)
	{
		return (event.getSource() & InputDevice.SOURCE_STYLUS) == InputDevice.SOURCE_STYLUS || isPen(event);
	}

	public static boolean isButtonPressed(MotionEvent event)
	{
		return event.getButtonState() != 0;
	}

	public static boolean isPrimaryButtonEvent(MotionEvent event)
	{
		return (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
	}

	// older pens report their side button as the secondary (right) button
	public static boolean isSecondaryButtonEvent(MotionEvent event)
	{
		return (event.getButtonState() & (MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_STYLUS_SECONDARY)) != 0;
	}

	public static boolean isSideButton(MotionEvent event)
	{
		return isPrimaryButtonEvent(event) || isSecondaryButtonEvent(event);
	}

	public static boolean isFingerTouch(MotionEvent event)
	{
		return event.getToolType(pointerIndex(event)) == MotionEvent.TOOL_TYPE_FINGER;
	}

	// a palm, as the device reports it, or a contact that covers most of the touch area
	public static boolean isPalmTouch(MotionEvent event)
	{
		final int index = pointerIndex(event);
		if (Build.VERSION.SDK_INT >= 33 && event.getToolType(index) == MotionEvent.TOOL_TYPE_PALM) return true;
		return !isPen(event) && event.getSize(index) >= 0.5f;
	}
}
