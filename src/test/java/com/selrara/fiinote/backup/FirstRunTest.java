package com.selrara.fiinote.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.pm.Signature;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.io.AppUtils;

/**
 * The first start on a device without notes restores the sample notes and the template shipped
 * in the assets (en.zip, tpl.zip) and opens the first sample page; the next start reopens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	@Test
	public void firstStartRestoresTheSamplesAndTheNextStartReopensThePage() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File("target/first-run-device").getAbsoluteFile().toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.selrara.fiinote").signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		// The app's folders are fixed when it first runs in this process: they are emptied.
		for (String dir : new String[] { AppSettings.noteDir, AppSettings.thirdPartyDir, AppSettings.tempDir })
			AppUtils.deleteRecursive(new File(dir));
		// The restore and the thumbnails run as background tasks: here they run at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		ActivityController<FiiNote> first = Robolectric.buildActivity(FiiNote.class).setup();
		String text = first.get().editor.getText().toString();
		assertTrue(text, text.startsWith("Welcome"));
		assertEquals(2, new File(AppSettings.noteDir, "notes").list().length - 1);
		assertEquals(1, TemplateManager.getInstance().templates.size());
		String page = AppSettings.load(null).curPage;
		first.pause().stop().destroy();

		FiiNote second = Robolectric.buildActivity(FiiNote.class).setup().get();
		assertEquals(page, AppSettings.currentHint.storage);
		assertEquals(text, second.editor.getText().toString());
	}
}
