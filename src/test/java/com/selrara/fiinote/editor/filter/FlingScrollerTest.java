/*
 * Checks a fling scroller against Robolectric's controlled clock, so time passes only when a test
 * advances it with ShadowSystemClock. Each test starts a fling or a spring-back, then samples
 * positions through computeScrollOffset, and runOut steps the clock in 16 ms frames until the
 * scroller reports it has finished.
 */
package com.selrara.fiinote.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FlingScrollerTest {

	/**
	 * Stops after 1000 frames, 16 seconds of simulated time, so a scroller that never finishes
	 * fails the asserts below instead of looping forever.
	 */
	private static void runOut(FlingScroller s) {
		for (int i = 0; i < 1000 && s.computeScrollOffset(); i++)
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
	}

	@Test
	public void flingSlowsDownAndStopsAtTheBound() {
		FlingScroller s = new FlingScroller(RuntimeEnvironment.getApplication());
		// The 100000 here and the 100 in the second fling sit in the same argument slot, and the
		// asserts read that slot as the upper x bound.
		s.fling(0, 0, 800, 0, 0, 0, 100000, 0);
		assertFalse(s.isFinished());
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		s.computeScrollOffset();
		int early = s.getCurrX();
		assertTrue(early > 0);
		runOut(s);
		assertTrue(s.isFinished());
		// Still moving after 50 ms, yet stopping far short of 100000, shows the fling slowing down
		// on its own before any bound.
		assertTrue(s.getCurrX() > early);
		assertTrue(s.getCurrX() < 100000);

		// A fast fling toward a near bound ends exactly on it.
		s.fling(0, 0, 20000, 0, 0, 0, 100, 0);
		runOut(s);
		assertEquals(100, s.getCurrX());
	}

	@Test
	public void springBackReturnsIntoTheBoundsWhileOverscrolled() {
		FlingScroller s = new FlingScroller(RuntimeEnvironment.getApplication());
		// Starting at 150 with an upper bound of 100 needs movement, so springBack returns true
		// and the scroller counts as overscrolled in x.
		assertTrue(s.springBack(150, 0, 100, 0));
		assertTrue(s.isOverscrolledX());
		runOut(s);
		assertEquals(100, s.getCurrX());
		assertFalse(s.isOverscrolled());
		// Already in place: nothing to do.
		assertFalse(s.springBack(100, 0, 100, 0));
	}
}
