package com.selrara.fiinote;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/** The device the tests start the app on. */
public final class TestDevice {
	private TestDevice() {
	}

	/** Mounts external storage at target/name and returns that folder. */
	public static File mount(String name) {
		File device = new File("target/" + name).getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		return device;
	}

	/** A device package always carries a signing certificate; page loads sometimes compare it. */
	public static void signPackage() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1 }) };
	}

	/** Runs the main thread while work goes on in the background, until done holds (10 s at most). */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * A finger on the middle of v, held for hold ms, through the root of v's window (the
	 * activity's, or a popup's).
	 */
	public static void tap(View v, long hold) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	/** A key down, then up, through the activity's window. */
	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Taps OK on the tip that covers the activity's window, where one is shown. */
	public static void closeTip(Activity activity) {
		View ok = activity.findViewById(R.id.guide_ok);
		if (ok != null && ok.isShown())
			tap(ok, 50);
	}

	/** Empties the app's folders and forgets the settings and page an earlier start loaded. */
	public static void wipe() {
		for (String dir : new String[] { AppSettings.noteDir, AppSettings.thirdPartyDir, AppSettings.tempDir })
			AppUtils.deleteRecursive(new File(dir));
		AppSettings.instance = null;
		AppSettings.currentHint = null;
	}

	/** Waits until the page loader, which reads a page on its own thread, has handed it over. */
	public static void awaitPage() throws InterruptedException {
		await(() -> AppSettings.currentHint != null);
	}

	/** Waits until the editor shows the page handed over, not one left from an earlier start. */
	public static boolean awaitPage(FiiNote note) throws InterruptedException {
		return await(() -> AppSettings.currentHint != null && note.editor.getText() == AppSettings.currentHint.text);
	}
}
