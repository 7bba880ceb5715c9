/*
 * Drives the picker activity in Robolectric over a fake mounted external storage that holds a
 * start folder with two subfolders and two files. The picker is launched with extension,
 * excluded-folder and start-path extras, and the test checks the adapter's entries, taps one,
 * confirms, and reads RESULT_PATH from the result intent. The second launch copies the same intent
 * with NEED_FILE set to false, so that folder mode sees the same tree. confirm is shared by both
 * halves and must follow an action that has shown a dialog.
 */
package com.selrara.fiinote.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * The in-app picker lists the start folder's subfolders (less the excluded ones) and the files
 * with the asked extension, and returns the confirmed file, or in folder mode the folder, as
 * RESULT_PATH.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
	/**
	 * Presses OK on the most recent dialog, then idles the main looper so any work the click
	 * posted has run before the asserts; if no dialog has been shown, getLatestDialog yields null
	 * and this throws.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void picksAFileWithTheExtensionOrTheCurrentFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		File start = new File("target/picker/start").getAbsoluteFile();
		// The storage root is start's parent, so the start folder lies inside the mounted external
		// storage.
		ShadowEnvironment.setExternalStorageDirectory(start.getParentFile().toPath());
		// The picker is opened from the app's screens, which have loaded the settings.
		AppSettings.load(RuntimeEnvironment.getApplication());
		// mkdirs and createNewFile return false when the entry already exists, and that result is
		// ignored, so a rerun reuses the tree left by an earlier run.
		new File(start, "sub").mkdirs();
		new File(start, "skip").mkdirs();
		new File(start, "notes.b.zip").createNewFile();
		new File(start, "readme.txt").createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class).putExtra("EXTENSION", ".b.zip")
				.putExtra("EXCLUDE_FOLDERS", new File(start, "skip").getPath()).putExtra("START_PATH", start.getPath());
		FileDialog picker = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
		ListAdapter list = picker.getListAdapter();
		// The two entries are sub and notes.b.zip: skip is dropped by EXCLUDE_FOLDERS and
		// readme.txt lacks the extension.
		assertEquals(2, list.getCount());
		// The adapter's order is not fixed by this test, so the zip's index is taken from the
		// first item: 0 if it is the zip, otherwise 1.
		int zip = ((FileEntry) list.getItem(0)).path.endsWith("notes.b.zip") ? 0 : 1;
		shadowOf(picker.getListView()).performItemClick(zip);
		confirm();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(start, "notes.b.zip").getPath(), shadowOf(picker).getResultIntent().getStringExtra("RESULT_PATH"));

		picker = Robolectric.buildActivity(FileDialog.class, new Intent(intent).putExtra("NEED_FILE", false)).setup().get();
		// In folder mode every file is listed; a folder tapped is opened.
		list = picker.getListAdapter();
		// The three entries are sub, notes.b.zip and readme.txt; skip stays excluded because the
		// copied intent still carries EXCLUDE_FOLDERS.
		assertEquals(3, list.getCount());
		int sub = 0;
		// This is a linear search that throws on running past the end if no entry ends with sub.
		while (!((FileEntry) list.getItem(sub)).path.endsWith("sub"))
			sub++;
		shadowOf(picker.getListView()).performItemClick(sub);
		// After the tap the picker sits inside sub, so the select button followed by OK returns
		// sub's own path.
		picker.findViewById(R.id.file_select).performClick();
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(start, "sub").getPath(), shadowOf(picker).getResultIntent().getStringExtra("RESULT_PATH"));
	}
}
