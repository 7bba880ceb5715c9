/*
 * Exercises the exporters on one stored note: a text export, a page image export, and a PDF export
 * that is handed to another app by an intent. Before each test the test device is mounted,
 * NoteManager prepared and a note with two lines of text saved through NoteFile. The exports
 * finish later than the call, so each check polls with TestDevice.await until the output file, the
 * started intent or the toast appears.
 */
package com.selrara.fiinote.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

@RunWith(RobolectricTestRunner.class)
public class NoteExportTest {
	private Activity activity;
	private File device;
	/**
	 * The note saved before each test, whose fileName is the id passed to the exporters.
	 */
	private NoteEntry note;

	@Before
	public void createNote() {
		device = TestDevice.mount("device-export");
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		note = NoteManager.getNotes().createNote(activity, "##all", System.currentTimeMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("Shopping list\nmilk");
		// textDirty marks the new text as changed so that save writes it.
		file.textDirty = true;
		// If the save fails there would be nothing to export, so the test stops here.
		assertTrue(file.save(activity, true, false, true));
	}

	/**
	 * Creates the folder and deletes the files directly in it, so that length checks cannot pass
	 * on output left by an earlier run.
	 */
	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		return dir;
	}

	@Test
	public void textAndImageExportsWriteTheNoteIntoTheChosenFolder() throws Exception {
		File txt = dir(device, "txt");
		// The export name "list" becomes the file list.txt in the chosen folder.
		new NoteExporter().exportNotes(activity, txt.getAbsolutePath(), NoteManager.getNotes(), new String[] { note.fileName }, "list", false, false);
		final File listTxt = new File(txt, "list.txt");
		assertTrue(TestDevice.await(() -> listTxt.length() > 0));
		String written = new String(Files.readAllBytes(new File(txt, "list.txt").toPath()), Charset.defaultCharset());
		// The written text is the failure message, so a wrong start shows what was written.
		assertTrue(written, written.startsWith("Shopping list"));

		File jpg = dir(device, "jpg");
		// The same note exported as an image becomes list.jpg.
		new PageImageExporter().exportToDirectory(activity, jpg.getAbsolutePath(), "list", NoteManager.getNotes(), new String[] { note.fileName }, true, true, true, false, 0, 0);
		final File listJpg = new File(jpg, "list.jpg");
		assertTrue(TestDevice.await(() -> listJpg.length() > 0));
	}

	@Test
	public void pdfPagesAreHandedToFile2PdfAndNothingToExportStartsNoApp() throws Exception {
		File pdfDir = dir(device, "pdf");
		new PdfExporter().exportToPdf(activity, pdfDir.getAbsolutePath(), "list", NoteManager.getNotes(), new String[] { note.fileName },
				AppSettings.load(activity).paperIndex, 0, false, false, false, false, false);
		final Intent[] started = new Intent[1];
		// A lambda cannot assign a local variable, so the started intent is kept in a one-element
		// array.
		assertTrue(TestDevice.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
		Intent intent = started[0];
		// The PDF is not written here: the intent carries the target path, one rendered page file,
		// one paper colour, a page taller than wide, and a top margin of 0.
		assertEquals("com.selrara.action.File2PDF", intent.getAction());
		Bundle extras = intent.getExtras();
		assertEquals(new File(pdfDir, "list.pdf").getAbsolutePath(), extras.getString("pdfPath"));
		assertFalse(extras.getBoolean("print"));
		ArrayList<String> pages = extras.getStringArrayList("filePath");
		assertEquals(1, pages.size());
		assertTrue(new File(pages.get(0)).length() > 0);
		assertEquals(1, extras.getIntegerArrayList("paperColor").size());
		assertTrue(extras.getFloat("pageHeight") > extras.getFloat("pageWidth"));
		assertEquals(0F, extras.getFloat("marginTop"), 0F);

		// An id with no note behind it leaves nothing to export, so a toast tells the user and no
		// app is started.
		new PdfExporter().exportToPdf(activity, pdfDir.getAbsolutePath(), "none", NoteManager.getNotes(), new String[] { "no-such-note" },
				AppSettings.load(activity).paperIndex, 0, false, false, false, false, false);
		final String nothing = activity.getString(R.string.prompt_exported_nothing);
		assertTrue(TestDevice.await(() -> nothing.equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
