package com.selrara.fiinote;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.pm.Signature;
import android.os.Environment;

import com.selrara.fiinote.fileops.AppSettings;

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

	/** Waits until the page loader, which reads a page on its own thread, has handed it over. */
	public static void awaitPage() throws InterruptedException {
		await(() -> AppSettings.currentHint != null);
	}
}
