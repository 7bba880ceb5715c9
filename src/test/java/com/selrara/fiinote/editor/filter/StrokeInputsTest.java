/*
 * Checks how stroke pressure is derived from motion events: firstPressure for the down event,
 * pressureAt for each move from its position and time, releasePressure at the end, and a fixed
 * full value while eraser mode is on. The boolean arguments choose between a stylus reading and
 * speed-based fusiform ink.
 */
package com.selrara.fiinote.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class StrokeInputsTest {

	/**
	 * Builds a single-pointer event at (x, y) with the given pressure and event time, a down time
	 * of 0 and a size of 1.
	 */
	private static MotionEvent event(int action, long time, float x, float y, float pressure) {
		return MotionEvent.obtain(0, time, action, x, y, pressure, 1, 0, 1, 1, 0, 0);
	}

	@Test
	public void fusiformPressureThinsWithSpeedAndTheEraserIsFull() {
		MotionEvent down = event(MotionEvent.ACTION_DOWN, 1000, 0, 0, 0.5f);
		short first = StrokeInputs.firstPressure(down, false, true);
		MotionEvent move = event(MotionEvent.ACTION_MOVE, 1100, 10, 0, 0.5f);
		// 10 px in 100 ms is slow, 400 px in 10 ms is fast.
		short slow = StrokeInputs.pressureAt(move, -1, 10, 0, false, true, 1100, 0);
		// Both calls use the same event; only the position and time passed in differ, so any
		// pressure difference comes from speed alone.
		short fast = StrokeInputs.pressureAt(move, -1, 410, 0, false, true, 1110, 0);
		assertTrue(slow > fast);
		assertTrue(first > 0);
		assertTrue(StrokeInputs.releasePressure(true) > 0);
		assertEquals(0, StrokeInputs.releasePressure(false));

		// Without stylus or fusiform ink there is no pressure at all.
		assertEquals(0, StrokeInputs.firstPressure(down, false, false));

		// Eraser mode stays on across calls until endEraser, so it is switched off straight after
		// the check that needs it.
		StrokeInputs.beginEraser();
		// Full pressure is 10000, so the stylus reading of 0.5 below comes out as 5000.
		assertEquals(10000, StrokeInputs.pressureAt(move, -1, 410, 0, true, true, 1200, 0));
		StrokeInputs.endEraser();
		// A stylus reports its own pressure.
		assertEquals(5000, StrokeInputs.firstPressure(down, true, false));
	}
}
