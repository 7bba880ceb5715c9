package com.selrara.fiinote;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plays the host's part: starts the launcher activity named by the manifest's MAIN/LAUNCHER
 * filter (or the one named by -Dlauncher=SimpleName), prints the first screen's view tree and
 * writes a screenshot to target/start-NAME.png. The device's external storage is
 * target/device and the app's internal storage is kept in target/device-data, so a second start
 * finds what the first one left.
 * Run: mvn -B -ntp test -Dtest=AppStart [-Dlauncher=CompactFiiNote]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		File device = TestDevice.mount("device");
		// The device keeps the app's internal storage (settings, databases) between starts too.
		File data = new File("target/device-data").getAbsoluteFile();
		copy(data, RuntimeEnvironment.getApplication().getDataDir());
		// A device package always carries a signing certificate; page loads sometimes compare it.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String wanted = System.getProperty("launcher", "").replace("${launcher}", "");
		String name = null;
		// With no name given, the entry that shows the application's own icon is the app's start.
		for (ResolveInfo info : launchers)
			if (name == null || (wanted.isEmpty() ? info.activityInfo.icon == 0 : info.activityInfo.name.endsWith("." + wanted)))
				name = info.activityInfo.name;
		System.out.println("launcher activities: " + launchers.size() + ", starting " + name);
		// The first run restores its sample notes in background tasks: they run at once here, so
		// that the screen is looked at once they are done.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				new Intent(main).setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		View root = activity.getWindow().getDecorView();
		print(root, "");
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		// The settings the app applied reach the disk before the device's internal storage is kept.
		ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
		copy(RuntimeEnvironment.getApplication().getDataDir(), data);
	}

	private static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		if (files != null)
			for (File f : files) {
				File target = new File(to, f.getName());
				if (f.isDirectory()) {
					target.mkdirs();
					copy(f, target);
				} else
					Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
	}

	private static void print(View v, String indent) {
		String id = "";
		try {
			if (v.getId() > 0)
				id = " @" + v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getName() + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
