/*
 * Exercises the panel handling of ScrollFrameLayout through Frame, a subclass whose hooks do
 * nothing or return false, so only the base class's show and hide logic is under test. A
 * ScrollChecker lambda reads a one-element array, which lets the test change its answer between
 * close attempts.
 */
package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollFrameLayoutTest {
	static final class Frame extends ScrollFrameLayout {
		Frame(Context context) {
			super(context, null);
		}
		@Override protected void onHidden() {}
		@Override protected boolean acceptsPage(int pageMode) { return false; }
		@Override protected boolean canRevealStart() { return false; }
		@Override protected boolean canRevealEnd() { return false; }
		@Override protected boolean canRevealOther() { return false; }
		@Override protected void onBackEdge() {}
		@Override protected boolean onPageLocked() { return false; }
		@Override protected void onScrollEnd() {}
	}

	@Test
	public void panelClosesWhenItsCheckerAgreesOrWhenForced() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppSettings.load(activity);
		Frame frame = new Frame(activity);
		// An array is used because a lambda may capture only effectively final locals, yet the
		// answer must change later.
		final boolean[] allow = { false };
		ScrollChecker checker = (v, force) -> allow[0];

		// The returned panel becomes child 0, and the state becomes the shown layout id.
		View panel = frame.showContent(R.layout.text, false, true, checker);
		assertTrue(frame.isContentShown());
		assertEquals(R.layout.text, frame.getState());
		assertSame(panel, frame.getChildAt(0));

		// Without force, the checker is asked first; it returns false here, so the panel stays
		// open.
		frame.hideContent(false);
		assertTrue("the checker refused", frame.isContentShown());
		frame.hideContent(true);
		assertFalse("forced close", frame.isContentShown());
		// After a close the state is -1. After showing layout 0 it is 0, as checked below.
		assertEquals(-1, frame.getState());

		frame.showContent(R.layout.text, false, true, checker);
		allow[0] = true;
		frame.hideContent(false);
		assertFalse(frame.isContentShown());

		// Layout 0 removes the panel at once.
		frame.showContent(0, false, false, null);
		// No child is left after layout 0, and the state records 0 rather than -1.
		assertEquals(0, frame.getChildCount());
		assertEquals(0, frame.getState());
	}
}
