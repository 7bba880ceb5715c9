package com.selrara.fiinote.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.TemplateManager;

/**
 * The first start on a device without notes restores the sample notes and the template shipped
 * in the assets (en.zip, tpl.zip) and opens the first sample page, which the next start reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	@Test
	public void firstStartRestoresTheSamplesAndTheNextStartReopensThePage() {
		TestDevice.mount("first-run-device");
		TestDevice.signPackage();
		// The app's folders are fixed when it first runs in this process: they are emptied, and the
		// settings or a page of an earlier start of this process are not kept.
		TestDevice.wipe();
		// The restore and the thumbnails run as background tasks: here they run at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		String text = note.editor.getText().toString();
		assertTrue(text, text.startsWith("Welcome"));
		assertEquals(2, new File(AppSettings.noteDir, "notes").list().length - 1);
		// A template on the device ends the first run: the next start restores nothing.
		assertEquals(1, TemplateManager.getInstance().templates.size());
		// The next start reads the page it reopens from the stored settings.
		assertEquals(AppSettings.currentHint.storage, AppSettings.prefs.getString("PH__curPage", null));
	}
}
