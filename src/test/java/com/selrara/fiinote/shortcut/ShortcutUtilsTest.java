/*
 * Creates and saves a note on a mounted test device, asks ShortcutUtils for shortcuts, and reads
 * the broadcast it sends back from the Robolectric application shadow. lastShortcut takes the
 * newest broadcast, checks that it is an install request with the expected name and an icon
 * resource, and returns the wrapped intent. That intent then builds the editor or the browser. The
 * test checks the opened note's storage and text, or the browser's notebook path.
 */
package com.selrara.fiinote.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Application;
import android.content.Intent;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * A home-screen shortcut to a note is asked of the launcher with INSTALL_SHORTCUT; the launcher's
 * tap on it opens the editor on that note. A folder's shortcut opens the browser on the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {
	private static Intent lastShortcut(Application app, String name) {
		// Only the newest broadcast is examined, so each shortcut call is checked before the next
		// one is made; an empty list makes get throw.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals(name, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(install.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
		return install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	@Test
	public void noteShortcutOpensTheNoteAndFolderShortcutTheBrowser() {
		TestDevice.mount("shortcut-device");
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NoteManager.prepare(app, true);
		NoteEntry note = NoteManager.getNotes().createNote(app, "##all", System.currentTimeMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("Reached from the home screen");
		file.textDirty = true;
		assertTrue(file.save(app, true, false, true));

		ShortcutUtils.addOpenNoteShortcut(app, note.fileName, "Home note");
		Intent open = lastShortcut(app, "Home note");
		assertEquals(FiiNote.class.getName(), open.getComponent().getClassName());
		FiiNote editor = Robolectric.buildActivity(FiiNote.class, open).setup().get();
		// The editor opened by the shortcut must have loaded the saved note, both as current
		// storage and as the visible text.
		assertEquals(note.fileName, AppSettings.currentHint.storage);
		assertEquals("Reached from the home screen", editor.editor.getText().toString());

		// The browser showing the whole archive names its shortcut after the archive.
		String all = NoteManager.getArchive().getPrefix() + "##all";
		ShortcutUtils.addNoteShortcut(app, all);
		// The expected name is derived the same way folders are titled: folderTitle of the root
		// folder of the path.
		Intent browse = lastShortcut(app, NoteManager.folderTitle(app, NoteManager.rootFolder(all)));
		assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(all, Robolectric.buildActivity(BrowserActivity.class, browse).setup().get().notebookPath);
	}
}
