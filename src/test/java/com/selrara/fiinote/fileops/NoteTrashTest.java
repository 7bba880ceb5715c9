/*
 * Walks one note through NoteManager's trash on a mounted device. The @Before creates the note in
 * the notes store and saves its text. The test then deletes it, moves it back through the move-to
 * dialog, deletes it again and empties the trash. Each step checks both the store indexes, through
 * findNoteById on the notes store and on the trash, and the files on disk. Because AsyncTasks run
 * inline, work started by a dialog has finished once the looper is idled.
 */
package com.selrara.fiinote.fileops;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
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

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * Notes go to the trash, come back from it to a folder of the notes, and leave for good when the
 * trash is emptied, each through the dialogs the browser and the category panel show.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteTrashTest {
	private Activity activity;
	private NoteEntry note;

	@Before
	public void createNote() {
		TestDevice.mount("trash-device");
		// Paused AsyncTasks now execute on the calling thread, so moves and deletes started from
		// dialogs complete before the next assert.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		note = NoteManager.getNotes().createNote(activity, "##all", System.currentTimeMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("to be thrown away");
		file.textDirty = true;
		// The save must succeed, because the later file-exists checks rely on the note having a
		// file on disk.
		assertTrue(file.save(activity, true, false, true));
	}

	/**
	 * Presses the given button of the latest dialog, then idles the main looper so the click's
	 * follow-up work is done.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deleteMovesToTrashMoveBringsBackAndEmptyingTrashRemovesTheFile() {
		String id = note.fileName;
		// The same id goes in both arrays. No button is pressed before the asserts, so from the
		// notes store the note reaches the trash once the looper is idled.
		NoteManager.confirmDelete(activity, null, NoteManager.getNotes(), new String[] { id }, new String[] { id }, R.string.prompt_delete_current_book);
		ShadowLooper.idleMainLooper();
		assertNull(NoteManager.getNotes().findNoteById(id));
		NoteEntry trashed = NoteManager.getTrash().findNoteById(id);
		assertNotNull(trashed);
		assertTrue(new File(NoteFile.buildFilePath(trashed.folder, id)).exists());

		// Back from the trash: the first folder of the notes is picked and the move confirmed.
		String[] folders = NoteManager.allFolderKeys(trashed.folder, true);
		int target = 0;
		// The loop takes the first key whose store is the notes store; if no key matches, it runs
		// past the end and throws.
		while (NoteManager.findStore(folders[target]) != NoteManager.getNotes())
			target++;
		NoteManager.showMoveToDialog(activity, null, trashed.folder, new String[] { id }, false);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(NoteManager.getTrash().findNoteById(id));
		NoteEntry back = NoteManager.getNotes().findNoteById(id);
		assertNotNull(back);
		assertTrue(new File(NoteFile.buildFilePath(back.folder, id)).exists());

		// Deleting in the trash asks first; emptying it removes the note's folder.
		NoteManager.confirmDelete(activity, null, NoteManager.getNotes(), new String[] { id }, new String[] { id }, R.string.prompt_delete_current_book);
		ShadowLooper.idleMainLooper();
		// The trash entry's directory is captured before emptying, because afterwards findNoteById
		// returns null and the folder can no longer be looked up.
		String trashPath = NoteFile.buildDirPath(NoteManager.getTrash().findNoteById(id).folder, id);
		NoteManager.confirmEmptyTrash(activity, null);
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(NoteManager.getTrash().findNoteById(id));
		// The whole note directory is gone, not just its page file.
		assertFalse(new File(trashPath).exists());
	}
}
