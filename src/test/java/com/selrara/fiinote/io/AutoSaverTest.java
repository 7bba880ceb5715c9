/*
 * Opens the FiiNote editor on a mounted, signed device, types a unique line at the top of the
 * current page, and compares the page's file before and after the main looper's clock is advanced
 * by the autoSave delay from AppSettings. stored reloads the page from disk each time, so only
 * saved text counts.
 */
package com.selrara.fiinote.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.cache.PageCache;

/**
 * Text typed into a page reaches its file by itself once the auto-save delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSaverTest {
	private static String stored(NoteFile page) {
		NoteFile file = NoteFile.loadFromFile(page.noteId, page.storage, new File(NoteFile.buildFilePath(page.noteId, page.storage)), -1, false, false);
		// Returns "" when nothing can be loaded or the page has no text, so the first comparison
		// holds before any save has happened.
		return file == null || file.text == null ? "" : file.text.toString();
	}

	@Test
	public void typedTextIsSavedAfterTheAutoSaveDelay() throws InterruptedException {
		TestDevice.mount("autosave-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A page another editor of this process left open is not reused.
		AppSettings.currentHint = null;
		PageCache.getInstance().clearSlots();
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// currentHint was cleared above, so the page is read from it only after awaitPage returns.
		TestDevice.awaitPage();
		note.onModeChanged(1, true);
		NoteFile page = AppSettings.currentHint;
		// nanoTime makes the line unique, so text saved by an earlier run cannot satisfy the final
		// assert.
		String typed = "typed at " + System.nanoTime();
		note.editor.getText().insert(0, typed + "\n");
		ShadowLooper.idleMainLooper();
		// Idling without moving the clock must not save yet.
		assertNotEquals(typed, stored(page).split("\n")[0]);

		int delay = AppSettings.load(note).autoSave;
		assertTrue(delay > 0);
		// Moves the looper's clock forward by the delay in milliseconds and runs the tasks that
		// become due.
		ShadowLooper.idleMainLooper(delay, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(typed, stored(page).split("\n")[0]);
	}
}
