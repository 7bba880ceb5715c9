/*
 * Draws one stroke on the gesture creation screen, names it and saves it, then checks that the
 * gesture library gained the entry and that the gesture list shows one more row. The library is
 * shared by the whole test run through AppSettings, so the count is taken before drawing and the
 * entry is removed and saved again at the end.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.gesture.CreateGestureActivity;
import com.selrara.fiinote.editor.gesture.GestureBuilderActivity;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Drawing a new gesture for an action and finding it in the gesture list.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureBuilderTest {
	@Test
	public void drawnGestureIsSavedWithItsActionAndListed() {
		TestDevice.mount("gesture-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The gestures are reached from the editor's settings, after the app has started.
		Robolectric.buildActivity(FiiNote.class).setup();
		// The earlier count is needed because other tests may already have filled the library.
		int before = AppSettings.loadGestures().getGestureEntries().size();

		CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
		GestureOverlayView overlay = (GestureOverlayView) create.findViewById(R.id.gestures_overlay);
		// All events share the down time t, and each move comes 10 ms after the one before, giving
		// the overlay a timed stroke.
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// Four corners from (20,20): right to (200,20), down to (200,200), left to (20,200), then
		// up to (20,60), an open square drawn as one stroke.
		float[][] path = { { 200, 20 }, { 200, 200 }, { 20, 200 }, { 20, 60 } };
		int step = 0;
		for (float[] corner : path)
			for (int i = 1; i <= 10; i++, step++) {
				// step counts moves over all segments; segment k = step / 10 starts at path[k -
				// 1], except the first, which starts at the down point. For step 15, k is 1 and i
				// is 6, so the move goes from (200,20) to (200, 20 + 180 * 6 / 10) = (200,128).
				float[] from = step < 10 ? new float[] { 20, 20 } : path[step / 10 - 1];
				overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
						from[0] + (corner[0] - from[0]) * i / 10, from[1] + (corner[1] - from[1]) * i / 10, 0));
			}
		// The up at the last corner ends the stroke; once the looper has run, the done button is
		// enabled.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_UP, 20, 60, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(create.findViewById(R.id.done).isEnabled());
		((EditText) create.findViewById(R.id.info)).setText("hello");
		create.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(create).getResultCode());
		// The saved entry is looked up by its whole string, which ends with the name typed into
		// info.
		assertTrue(AppSettings.reloadGestures().getGestureEntries().contains("9,hello"));

		GestureBuilderActivity list = Robolectric.buildActivity(GestureBuilderActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The list adapter shows exactly one row more than the library had before.
		assertEquals(before + 1, list.getListAdapter().getCount());
		// The library is shared by the whole run: other tests write by hand without this gesture.
		AppSettings.loadGestures().removeEntry("9,hello");
		// save() writes the removal back, so the stored library is as it was for later tests.
		AppSettings.loadGestures().save();
	}
}
