/*
 * Starts the ShareIn activity with intents that other apps would send or view (shared text, an
 * image file, base64 image text and a note archive), answers its dialogs, and checks which notes
 * NoteManager gains. Before each test, a shared test device is mounted and the current note ids
 * are recorded, so added() can return just the notes that an import created. Imports finish in the
 * background, so await polls until an alert shows the expected message.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

/** What other apps send or show to the app arrives in ShareIn and becomes notes. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {
	/**
	 * Root of the mounted device's storage; the files to import are written under it.
	 */
	private File device;
	/**
	 * Ids present before the import under test; added() treats any id not in this set as new.
	 */
	private Set<Object> before;

	@Before
	public void mount() {
		device = TestDevice.mount("device-share");
		// The notes are prepared before the snapshot, so the snapshot holds the notes already on
		// the device.
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		before = new HashSet<>(NoteManager.getNotes().notesById.keySet());
	}

	/** Runs the main thread while the import works in the background, until the result shows. */
	private static void awaitImported() throws InterruptedException {
		await(RuntimeEnvironment.getApplication().getString(R.string.prompt_import_ok));
	}

	private static void await(String ok) throws InterruptedException {
		if (!TestDevice.await(() -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog still showing whose message equals ok counts; String.valueOf turns a
			// missing message into "null", which does not match a prompt.
			return shown != null && shown.isShowing() && ok.equals(String.valueOf(shadowOf(shown).getMessage()));
		}))
			throw new AssertionError("no dialog: " + ok);
	}

	private List<NoteEntry> added() {
		List<NoteEntry> notes = new ArrayList<>();
		// Order follows the map's key set, so tests that expect one note check the size first.
		for (Object id : NoteManager.getNotes().notesById.keySet())
			if (!before.contains(id))
				notes.add((NoteEntry) NoteManager.getNotes().notesById.get(id));
		return notes;
	}

	private static ShareIn start(Intent intent) {
		// setClass sends the intent to ShareIn whatever its action, and setup() brings the
		// activity up far enough for its first dialog to show.
		return Robolectric.buildActivity(ShareIn.class, intent.setClass(RuntimeEnvironment.getApplication(), ShareIn.class)).setup().get();
	}

	@Test
	public void sentTextBecomesAnUnfiledNoteTitledBySubject() throws Exception {
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Trip")
				.putExtra(Intent.EXTRA_TEXT, "Pack boots"));
		// First choice: import as a TXT note.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		awaitImported();
		List<NoteEntry> notes = added();
		assertEquals(1, notes.size());
		NoteEntry note = notes.get(0);
		// Shared text with no category goes to ##unfiled under the notes' prefix.
		assertEquals(NoteManager.getNotes().getPrefix() + "##unfiled", note.folder);
		assertEquals("Trip", note.title);
		// The note is read from its file by folder and file name, to check that the saved body is
		// the EXTRA_TEXT.
		NoteFile file = NoteFile.loadFromFile(note.folder, note.fileName, new File(NoteFile.buildFilePath(note.folder, note.fileName)), -1, false, false);
		assertEquals("Pack boots", file.text.toString());
	}

	@Test
	public void viewedImageIsCroppedThenImportedAsAnImageLinkNote() throws Exception {
		File jpg = new File(device, "sky.jpg");
		// A 40x30 bitmap compressed as JPEG at quality 90 gives a real image file for the crop
		// step.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShareIn share = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(jpg)));
		// "Import into the app" sends the picture to the crop screen first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// ShareIn starts Crop for a result; the test answers in Crop's place and returns the same
		// path as the cropped file.
		Intent crop = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Crop.class.getName(), crop.getComponent().getClassName());
		assertEquals(jpg.getAbsolutePath(), crop.getStringExtra("CROP_PATH"));
		shadowOf(share).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", jpg.getAbsolutePath()));
		// The dialog shown after cropping; its first item imports the picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		awaitImported();
		List<NoteEntry> notes = added();
		assertEquals(1, notes.size());
		String[] attached = new File(NoteFile.buildAttachDirPath(notes.get(0).folder, notes.get(0).fileName)).list();
		// One attachment, a .jpg, under the new note's attachment directory.
		assertEquals(1, attached.length);
		assertTrue(attached[0].endsWith(".jpg"));
		// Importing leaves the source file where it was.
		assertTrue(jpg.exists());
	}

	@Test
	public void sentTextHoldingABase64ImageGoesToTheCropScreenAsThatImage() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		ShareIn share = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "data:image/jpeg;base64," + Base64.encodeToString(jpg.toByteArray(), Base64.NO_WRAP)));
		// No dialog is answered first: this text goes straight to the crop screen.
		Intent crop = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Crop.class.getName(), crop.getComponent().getClassName());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decoding only the bounds reads the size of the file handed to Crop, proving that it is
		// the 40x30 picture.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(crop.getStringExtra("CROP_PATH"), size);
		assertEquals(40, size.outWidth);
		assertEquals(30, size.outHeight);
	}

	@Test
	public void viewedNoteArchiveIsImportedIntoACategoryNamedAfterIt() throws Exception {
		// The archive is the one the export of notes writes.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A note is created and saved so that the export has one page to pack.
		NoteEntry entry = NoteManager.getNotes().createNote(activity, "##all", System.currentTimeMillis());
		NoteFile note = new NoteFile(entry.folder, entry.fileName, null, null);
		note.text = new FiiSpannableStringBuilder("Day one");
		note.textDirty = true;
		assertTrue(note.save(activity, true, false, true));
		File dir = new File(device, "archives");
		dir.mkdirs();
		// Emptying the folder keeps archives from earlier runs out of the test.
		for (File f : dir.listFiles())
			f.delete();
		// The name travel makes the export write travel.notz in dir.
		NoteExportDialogs.exportToFile(activity, dir.getAbsolutePath(), NoteManager.getNotes(), new String[] { entry.fileName }, "travel", null);
		File archive = new File(dir, "travel.notz");
		// The export runs in the background; waiting for its dialog makes sure the archive is
		// complete before it is viewed.
		await(activity.getString(R.string.exported_to_).replace("%s", archive.getAbsolutePath()));
		// The snapshot is taken again after the export's own note, so only the imported note
		// counts as added.
		before = new HashSet<>(NoteManager.getNotes().notesById.keySet());
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(archive)));
		// The positive button confirms the import.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitImported();
		List<NoteEntry> notes = added();
		assertEquals(1, notes.size());
		// The folder is expected to begin with the prefix and ##travel, the category named after
		// the archive; startsWith lets the name carry a suffix.
		assertTrue(notes.get(0).folder, notes.get(0).folder.startsWith(NoteManager.getNotes().getPrefix() + "##travel"));
		// The category exists under the folder name with the prefix taken off.
		assertTrue(NoteManager.getNotes().hasCategory(notes.get(0).folder.substring(NoteManager.getNotes().getPrefix().length())));
		assertEquals("Day one", NoteFile.openNote(notes.get(0), -1, false, false).text.toString());
	}
}
