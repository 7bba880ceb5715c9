/*
 * Runs the backup and restore flows end to end under Robolectric, with background tasks run inline
 * so each step finishes before the next assertion. The first test makes a note directly through
 * NoteManager and NoteFile, backs it up from the backup dialog, deletes it and restores the zip.
 * The second starts the full editor activity and reaches the same dialogs through the menu, with
 * the file picker's answer delivered as an activity result. Both tests read and change static app
 * state (the NoteManager index, AppSettings, BackupRestore.restoreDone), and each clears
 * restoreDone as its last step.
 */
package com.selrara.fiinote.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * A notes backup chosen in the backup dialog is written as notes<date>.b.zip; restoring it from
 * the file brings back a note deleted since, keeps the replaced notes for undo and restarts. From
 * the app's start, a restore over an open page leaves only the backed-up pages.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	@Test
	public void backupZipRestoresADeletedNote() throws Exception {
		File device = TestDevice.mount("backup-device");
		// AsyncTasks run on the calling thread, so the backup and restore work the dialogs start
		// is already done when the looper is idled below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoteEntry note = NoteManager.getNotes().createNote(activity, "##all", System.currentTimeMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("kept in the backup");
		file.textDirty = true;
		assertTrue(file.save(activity, true, false, true));
		// path is the note's file on disk; it is looked up inside the zip and checked again after
		// the restore.
		String id = note.fileName, path = NoteFile.buildFilePath(note.folder, id);

		File dir = new File(device, "backups");
		// Emptying the folder first lets the listing below expect exactly one zip, the one this
		// test writes.
		AppUtils.deleteRecursive(dir);
		dir.mkdirs();
		BackupRestore.showBackupDialog(activity, dir.getAbsolutePath(), 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run what the positive click posted, including the result dialog
		// whose message is read below.
		ShadowLooper.idleMainLooper();
		File[] zips = dir.listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName(), zips[0].getName().startsWith("notes") && zips[0].getName().endsWith(".b.zip"));
		assertEquals("Backed up to " + zips[0].getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		try (ZipFile zip = new ZipFile(zips[0])) {
			// Entries are named relative to the parent of the app directory: with an appDir of
			// /d/fiinote and a note at /d/fiinote/notes/a.nti, the entry is fiinote/notes/a.nti,
			// and the +1 drops the separator after /d.
			String entry = path.substring(new File(AppSettings.load(activity).appDir).getParent().length() + 1);
			assertNotNull(entry, zip.getEntry(entry));
		}

		// Deleting the note after the backup gives the restore something to bring back.
		NoteManager.deleteNote(null, note.folder, id, true);
		assertNull(NoteManager.getNotes().findNoteById(id));
		BackupRestore.restoreFromFile(activity, zips[0].getAbsolutePath());
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(BackupRestore.restoreDone);
		assertTrue(BackupRestore.hasLastBackup());
		assertEquals(FiiNote.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(path).exists());
		// Reloads the index from disk, so the lookup below finds the restored files rather than an
		// entry held in memory.
		NoteManager.prepare(activity, false);
		assertNotNull(NoteManager.getNotes().findNoteById(id));
		// restoreDone is static and would otherwise still be set for later tests in the same
		// process.
		BackupRestore.restoreDone = false;
	}

	/** MENU, then a left-menu item and one of its buttons. */
	private static void menu(FiiNote note, int item, int button) {
		TestDevice.press(note, KeyEvent.KEYCODE_MENU);
		note.findViewById(item).performClick();
		// A second of main-looper time after the item click lets delayed work the item posts run
		// before its button is looked up by id.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		note.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** An item of the settings' backup or restore list, and the path the file picker hands back. */
	private static void pick(FiiNote note, int button, int item, String path) {
		menu(note, R.id.setting, button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
		ShadowLooper.idleMainLooper();
		// Answers the activity the list item started, as the file picker would, with the chosen
		// path in the RESULT_PATH extra.
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", path));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void restoreOverAnOpenPageLeavesOnlyTheBackedUpPages() throws Exception {
		File device = TestDevice.mount("restore-device");
		TestDevice.signPackage();
		// A fresh device: the first start restores the sample notes and opens one.
		TestDevice.wipe();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		TestDevice.awaitPage();
		TestDevice.press(note, KeyEvent.KEYCODE_BACK); // closes the start tip
		// kept is the sample page opened by the first start; the backup taken below holds it.
		String kept = AppSettings.currentHint.storage;
		File dir = new File(device, "backups");
		AppUtils.deleteRecursive(dir);
		pick(note, R.id.backup, 2, dir.getAbsolutePath());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		File zip = dir.listFiles()[0];

		// A page made after the backup is open when the backup is restored.
		TestDevice.press(note, KeyEvent.KEYCODE_BACK);
		menu(note, R.id.template, R.id.new_page);
		// Waits until the new page has replaced the kept one as the current page.
		assertTrue(TestDevice.await(() -> AppSettings.currentHint != null && !kept.equals(AppSettings.currentHint.storage)));
		String open = AppSettings.currentHint.storage;
		pick(note, R.id.restore, 1, zip.getAbsolutePath());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The app restarts on the backed-up index, without the page that was open.
		Robolectric.buildActivity(FiiNote.class, shadowOf(note).getNextStartedActivity()).setup();
		TestDevice.await(() -> AppSettings.currentHint != null && !open.equals(AppSettings.currentHint.storage));
		try (ZipFile backup = new ZipFile(zip)) {
			// The index on disk after the restart must have the same size as the index stored in
			// the backup.
			assertEquals(backup.getEntry("fiinote/notes/index.nti").getSize(), new File(AppSettings.noteDir, "notes/index.nti").length());
		}
		assertNull(NoteManager.getNotes().findNoteById(open));
		assertNotNull(NoteManager.getNotes().findNoteById(kept));
		BackupRestore.restoreDone = false;
	}
}
