/*
 * Checks TagDispatchTouchListener acting as a ScrollChecker. It defers to a ScrollChecker stored
 * in the view's tag and passes the force flag through. When the tag is absent or of another type,
 * it allows the close.
 */
package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagDispatchTouchListenerTest {
	@Test
	public void panelClosesUnlessTheCheckerInItsTagRefuses() {
		// It is built with null, since only its canScroll role is used.
		ScrollChecker closeCallback = new TagDispatchTouchListener(null);
		View panel = new View(RuntimeEnvironment.getApplication());
		assertTrue(closeCallback.canScroll(panel, false));
		panel.setTag("not a checker");
		assertTrue(closeCallback.canScroll(panel, false));
		// The array lets the anonymous checker record the force flag it received.
		final boolean[] seenForce = new boolean[1];
		panel.setTag(new ScrollChecker() {
			@Override
			public boolean canScroll(View v, boolean force) {
				seenForce[0] = force;
				return false;
			}
		});
		assertFalse(closeCallback.canScroll(panel, true));
		// The checker's refusal is returned, and it saw force as true.
		assertTrue(seenForce[0]);
	}
}
