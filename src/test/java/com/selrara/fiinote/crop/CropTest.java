/*
 * Runs the crop activity on a real 400x300 JPEG written to a mounted test device, opened with a
 * rotation of 90. The test drags the crop frame's right edge to its horizontal middle, presses
 * crop, and waits for the activity to finish. The result reports rotation 0 and points at a JPEG
 * of about 150x400, so the rotation has been applied to the pixels.
 */
package com.selrara.fiinote.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;

/** The crop screen started for a result with an image, as ShareIn and the editor start it. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
	/**
	 * Down time and event time are the same and metaState is 0. Events go straight to cropView
	 * rather than through the window.
	 */
	private static void touch(Crop crop, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		crop.cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void dragTheRightEdgeHalfWayAndCropWritesTheLeftHalfRotated() throws Exception {
		File device = TestDevice.mount("device-crop");
		File image = new File(device, "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF224466);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Crop.class)
				.putExtra("CROP_PATH", image.getAbsolutePath()).putExtra("CROP_ROTATION", 90);
		Crop crop = Robolectric.buildActivity(Crop.class, intent).setup().get();
		// Turned by 90 degrees the photo stands 300 wide and 400 high on the screen.
		int left = crop.cropLeft, right = crop.cropRight, middle = (crop.cropTop + crop.cropBottom) / 2;
		// The frame's height over width, times 300, should be about 400 (300 * 4 / 3) within 3, so
		// the frame matches the turned photo's shape.
		assertEquals(300 * 4 / 3f, (crop.cropBottom - crop.cropTop) * 1f / (right - left) * 300, 3);
		// The drag starts on the right edge at mid-height and ends at the horizontal middle,
		// halving the width.
		touch(crop, MotionEvent.ACTION_DOWN, right, middle);
		touch(crop, MotionEvent.ACTION_MOVE, (left + right) / 2, middle);
		touch(crop, MotionEvent.ACTION_UP, (left + right) / 2, middle);
		crop.findViewById(R.id.crop_button).performClick();
		// Cropping finishes asynchronously, so the main looper is idled in a loop. At most 500
		// passes of 10 ms, about 5 seconds, wait for the activity to finish.
		for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(0, result.getIntExtra("CROP_ROTATION", -1));
		File written = new File(result.getStringExtra("CROP_RESULT_PATH"));
		// The output is written to a fixed temp file in the device directory.
		assertEquals(new File(device, "fiinote_temp.jpg"), written);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded, which is enough to read the size.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(written.getAbsolutePath(), size);
		// Half of the 300-pixel turned width is 150, and the 400 height is kept. The tolerance of
		// 3 allows for rounding at the edges.
		assertEquals(150, size.outWidth, 3);
		assertEquals(400, size.outHeight, 3);
	}
}
