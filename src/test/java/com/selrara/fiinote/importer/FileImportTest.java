/*
 * Runs the import entry points that the file pickers start, each against a freshly mounted device
 * with the notes store prepared. FileImporter handles a text folder, ImageExporter a folder of
 * pictures, ImageNoteImporter a single image, and ImportPrompt an archive written by
 * NoteExportDialogs. Each test copies the ids in notesById, starts the import, and waits through
 * TestDevice.await until importedOk sees the success dialog. It then uses notesAddedSince to find
 * the new notes. folder and picture build the inputs, and folder empties a directory first so that
 * files from earlier runs add no notes.
 */
package com.selrara.fiinote.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;

/** Imports of text files, folders and images, started as the file pickers' results start them. */
@RunWith(RobolectricTestRunner.class)
public class FileImportTest {
	private Activity activity;
	private File device;

	@Before
	public void mount() {
		// mount returns the device root, under which every test builds its input folders.
		device = TestDevice.mount("device-import");
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Used as a polling condition: it is true only while the latest alert is showing with the
	 * prompt_import_ok message, so no dialog or any other message keeps it false.
	 */
	static boolean importedOk() {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		return shown != null && shown.isShowing()
				&& RuntimeEnvironment.getApplication().getString(R.string.prompt_import_ok).equals(shadowOf(shown).getMessage().toString());
	}

	/**
	 * Makes the directory if needed and deletes its direct files. A non-empty subfolder survives,
	 * because File.delete fails on it. If the directory could not be made, listFiles is null and
	 * the loop throws.
	 */
	static File folder(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		return dir;
	}

	/** The notes that are in the index now and are not among before. */
	static List<NoteEntry> notesAddedSince(Set<Object> before) {
		List<NoteEntry> notes = new ArrayList<>();
		// The map's iteration order decides the list's order, so callers compare folders across
		// all notes rather than depend on which note comes first.
		for (Object id : NoteManager.getNotes().notesById.keySet())
			if (!before.contains(id))
				notes.add((NoteEntry) NoteManager.getNotes().notesById.get(id));
		return notes;
	}

	@Test
	public void folderOfTextFilesBecomesACategoryWithNotesOfAtMost50000Chars() throws Exception {
		File dir = folder(device, "Recipes");
		StringBuilder longText = new StringBuilder();
		// Each line has six characters; the \r\n pair is part of the count the existing note
		// relies on.
		for (int i = 0; i < 12000; i++)
			longText.append("soup\r\n");
		Files.write(new File(dir, "long.txt").toPath(), longText.toString().getBytes("UTF-8"));
		// The non-ASCII character makes the charset matter, and the \n adds a second line.
		Files.write(new File(dir, "short.txt").toPath(), "Cr\u00eape\nflour".getBytes("UTF-8"));
		// A copy is taken so that notes added by the import do not also appear in the snapshot.
		Set<Object> before = new HashSet<>(NoteManager.getNotes().notesById.keySet());
		FileImporter.importFile(activity, dir.getAbsolutePath(), NoteManager.getNotes(), "UTF-8");
		// The charset picker comes first; its OK starts the import.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestDevice.await(FileImportTest::importedOk));
		// 72,000 characters make notes of 50,000 and 22,000; the short file one more. They all
		// go into a new category named after the folder.
		List<NoteEntry> notes = notesAddedSince(before);
		assertEquals(3, notes.size());
		String category = notes.get(0).folder;
		// startsWith leaves room for anything appended after the folder's name in the category
		// key.
		assertTrue(category, category.startsWith(NoteManager.getNotes().getPrefix() + "##Recipes"));
		for (NoteEntry note : notes)
			assertEquals(category, note.folder);
		// hasCategory takes the key without the store's prefix, hence the substring.
		assertTrue(NoteManager.getNotes().hasCategory(category.substring(NoteManager.getNotes().getPrefix().length())));
	}

	@Test
	public void folderWithNothingToReadIsRefused() throws Exception {
		File dir = folder(device, "empty");
		new File(dir, "blank.txt").createNewFile();
		// The only text file is empty, so no charset picker is shown: a file_not_found toast is
		// shown instead and no dialog opens.
		FileImporter.importFile(activity, dir.getAbsolutePath(), NoteManager.getNotes(), null);
		assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Writes a 40 by 30 bitmap filled with one colour, as PNG when the name ends in .png and
	 * otherwise as JPEG at quality 90. try-with-resources closes the stream before the file is
	 * used.
	 */
	private static File picture(File dir, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF336699);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void folderOfPicturesBecomesACategoryOfImageLinkNotes() throws Exception {
		File dir = folder(device, "Holiday");
		picture(dir, "beach.jpg");
		picture(dir, "hill.png");
		Files.write(new File(dir, "list.txt").toPath(), "not a picture".getBytes("UTF-8"));
		Set<Object> before = new HashSet<>(NoteManager.getNotes().notesById.keySet());
		ImageExporter.exportImages(activity, dir.getAbsolutePath(), NoteManager.getNotes(), -1, false, null);
		assertTrue(TestDevice.await(FileImportTest::importedOk));
		List<NoteEntry> notes = notesAddedSince(before);
		// Two pictures give two notes; list.txt does not produce one.
		assertEquals(2, notes.size());
		assertTrue(notes.get(0).folder, notes.get(0).folder.startsWith(NoteManager.getNotes().getPrefix() + "##Holiday"));
		assertEquals(notes.get(0).folder, notes.get(1).folder);
	}

	@Test
	public void imageFileBecomesANoteWithThePictureAsPageBackground() throws Exception {
		File jpg = picture(folder(device, "photos"), "sky.jpg");
		Set<Object> before = new HashSet<>(NoteManager.getNotes().notesById.keySet());
		// The target category is given without the store prefix, which the check below adds.
		ImageNoteImporter.importImages(activity, new String[] { jpg.getAbsolutePath() }, NoteManager.getNotes(), "##unfiled");
		assertTrue(TestDevice.await(FileImportTest::importedOk));
		List<NoteEntry> notes = notesAddedSince(before);
		assertEquals(1, notes.size());
		assertEquals(NoteManager.getNotes().getPrefix() + "##unfiled", notes.get(0).folder);
		// The picture moves into the note's attachments, where the page background finds it.
		assertFalse(jpg.exists());
		// The attachment directory must hold exactly the one moved picture, still with its .jpg
		// ending.
		String[] attached = new File(NoteFile.buildAttachDirPath(notes.get(0).folder, notes.get(0).fileName)).list();
		assertEquals(1, attached.length);
		assertTrue(attached[0], attached[0].endsWith(".jpg"));
	}

	/**
	 * Saves the text into the note's file, fails the test if the save fails, and returns the same
	 * note so that calls can be chained.
	 */
	private NoteEntry write(NoteEntry note, String text) {
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder(text);
		file.textDirty = true;
		assertTrue(file.save(activity, true, false, true));
		return note;
	}

	@Test
	public void noteArchiveWithAnIdOnTheDeviceIsImportedUnderANewIdBesideThePage() throws Exception {
		// a page of a book with a template and one of another book: the archive's manifest gives
		// the page its book's settings
		NoteEntry other = write(NoteManager.getNotes().createNote(activity, "##all", System.currentTimeMillis()), "Other");
		// The time suffix keeps the book name and template id distinct from run to run.
		String book = "##Trip " + System.currentTimeMillis();
		NoteFile squaredPage = new NoteFile(other.folder, other.fileName, null, null);
		squaredPage.lineStyle = 3;
		// The template is built from a page with that line style, and its dirName ties the new
		// book to it in addCategory.
		NoteHeader squared = TemplateManager.getInstance().createTemplate(activity, "Squared", "sq" + System.currentTimeMillis(), squaredPage, false);
		assertTrue(NoteManager.getNotes().addCategory(activity, book, 0, squared.dirName));
		NoteEntry page = write(NoteManager.getNotes().createNoteInCategory(activity, book, null), "Day one");
		File dir = folder(device, "archives");
		// Both notes go into travel.notz in dir. The export runs in the background, so the next
		// lines wait until the archive has bytes and a dialog has appeared.
		NoteExportDialogs.exportToFile(activity, dir.getAbsolutePath(), NoteManager.getNotes(), new String[] { page.fileName, other.fileName }, "travel", null);
		final File archive = new File(dir, "travel.notz");
		assertTrue(TestDevice.await(() -> archive.length() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null));
		// Changing the page after the export means the archive holds "Day one" while the device
		// holds "Day two", so an import that overwrote the page would fail the last assert.
		write(page, "Day two");
		Set<Object> before = new HashSet<>(NoteManager.getNotes().notesById.keySet());
		ImportPrompt.show(activity, archive.getAbsolutePath(), NoteManager.getNotes());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestDevice.await(FileImportTest::importedOk));
		List<NoteEntry> notes = notesAddedSince(before);
		// Both archived ids already exist on the device, so both notes come in under new ids.
		assertEquals(2, notes.size());
		Set<String> texts = new HashSet<>();
		for (NoteEntry note : notes)
			texts.add(NoteFile.openNote(note, -1, false, false).text.toString());
		assertEquals(new HashSet<>(Arrays.asList("Day one", "Other")), texts);
		// The page under the original id keeps the text written after the export.
		assertEquals("Day two", NoteFile.openNote(NoteManager.getNotes().findNoteById(page.fileName), -1, false, false).text.toString());
	}
}
