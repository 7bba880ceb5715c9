/*
 * Checks the dispatcher that sorts motion events by the kind of pointer and the stylus buttons
 * pressed, and forwards side-button clicks to a registered listener. attach adds a HoverButtonView
 * catcher to a parent view, and hover events reaching it drive the click detection. A click is
 * reported only when a hover event without the button follows one with it, and the event passed on
 * is that release. The static predicates are checked on events built with chosen tool types and
 * button states, including one whose acting pointer is not the first.
 */
package com.selrara.fiinote.editor.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class ButtonEventDispatcherTest {

	/**
	 * Makes one pointer per tool type, with ids 0, 1 and so on and coordinates shifted by the
	 * index. The button state applies to the whole event, and the source is the touchscreen.
	 */
	private static MotionEvent event(int action, int buttonState, int... toolTypes) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[toolTypes.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[toolTypes.length];
		for (int i = 0; i < toolTypes.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = toolTypes[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + i;
			coords[i].y = 20 + i;
			coords[i].size = 0.1f;
		}
		return MotionEvent.obtain(0, 0, action, toolTypes.length, props, coords, 0, buttonState, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void sideButtonClickWhileHoveringReachesTheRegisteredEditor() {
		final List<MotionEvent> received = new ArrayList<MotionEvent>();
		// The listener is registered on the shared singleton and collects every event handed to
		// it, so the list shows exactly what was dispatched.
		ButtonEventDispatcher.getInstance().register(new MotionListener() {
			@Override
			public void onMotionEvent(MotionEvent e) {
				received.add(e);
			}
		});
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		ButtonEventDispatcher.attach(parent);
		ButtonEventDispatcher.attach(parent);
		// A second attach to the same parent adds no second catcher.
		assertEquals(1, parent.getChildCount());
		HoverButtonView catcher = (HoverButtonView) parent.getChildAt(0);

		catcher.onHoverEvent(event(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS));
		// A press seen while hovering dispatches nothing yet; the click counts only once the
		// button is let go.
		assertTrue(received.isEmpty());
		MotionEvent release = event(MotionEvent.ACTION_HOVER_MOVE, 0, MotionEvent.TOOL_TYPE_STYLUS);
		catcher.onHoverEvent(release);
		assertEquals(1, received.size());
		// The listener gets the very release event object, not a copy or a newly built event.
		assertSame(release, received.get(0));

		// hovering on without a press sends nothing more
		catcher.onHoverEvent(event(MotionEvent.ACTION_HOVER_MOVE, 0, MotionEvent.TOOL_TYPE_STYLUS));
		assertEquals(1, received.size());
	}

	@Test
	public void pointerKindIsReadFromThePointerThatActed() {
		MotionEvent pen = event(MotionEvent.ACTION_DOWN, 0, MotionEvent.TOOL_TYPE_STYLUS);
		assertTrue(ButtonEventDispatcher.isStylus(pen));
		assertTrue(ButtonEventDispatcher.isPen(pen));
		assertFalse(ButtonEventDispatcher.isFingerTouch(pen));

		MotionEvent eraser = event(MotionEvent.ACTION_DOWN, 0, MotionEvent.TOOL_TYPE_ERASER);
		assertFalse(ButtonEventDispatcher.isStylus(eraser));
		// An eraser tip counts as a pen but not as a stylus, so isPen covers both tool types.
		assertTrue(ButtonEventDispatcher.isPen(eraser));

		MotionEvent finger = event(MotionEvent.ACTION_DOWN, 0, MotionEvent.TOOL_TYPE_FINGER);
		assertFalse(ButtonEventDispatcher.isPen(finger));
		assertTrue(ButtonEventDispatcher.isFingerTouch(finger));
		assertFalse(ButtonEventDispatcher.isPalmTouch(finger));

		// a pen landing as the second pointer while a finger rests on the screen
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// ACTION_POINTER_DOWN is 5 and the index shift is 8, so the action is 5 | 256 = 261,
		// naming pointer 1. The stylus at index 1 is the one tested, not the finger at index 0.
		MotionEvent penSecond = event(secondDown, 0, MotionEvent.TOOL_TYPE_FINGER, MotionEvent.TOOL_TYPE_STYLUS);
		assertTrue(ButtonEventDispatcher.isStylus(penSecond));
		assertFalse(ButtonEventDispatcher.isFingerTouch(penSecond));
	}

	@Test
	public void stylusButtonsAreToldApart() {
		MotionEvent primary = event(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_STYLUS_PRIMARY, MotionEvent.TOOL_TYPE_STYLUS);
		assertTrue(ButtonEventDispatcher.isPrimaryButtonEvent(primary));
		assertFalse(ButtonEventDispatcher.isSecondaryButtonEvent(primary));
		// BUTTON_STYLUS_PRIMARY and BUTTON_SECONDARY both count as side buttons, and the plain
		// event with a button state of 0 counts as neither.
		assertTrue(ButtonEventDispatcher.isSideButton(primary));
		assertTrue(ButtonEventDispatcher.isButtonPressed(primary));

		MotionEvent secondary = event(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS);
		assertTrue(ButtonEventDispatcher.isSecondaryButtonEvent(secondary));
		assertTrue(ButtonEventDispatcher.isSideButton(secondary));

		MotionEvent plain = event(MotionEvent.ACTION_DOWN, 0, MotionEvent.TOOL_TYPE_STYLUS);
		assertFalse(ButtonEventDispatcher.isSideButton(plain));
		assertFalse(ButtonEventDispatcher.isButtonPressed(plain));
	}
}
