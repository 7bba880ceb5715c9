/*
 * Checks what sharing notes sends: one text note goes as plain text in an ACTION_SEND intent,
 * several go as one file attachment per note in ACTION_SEND_MULTIPLE. Notes are saved in the notes
 * store first, then handed to NoteExporter2 with the share paper settings. shared() pumps the main
 * looper until the export starts an activity and returns that intent.
 */
package com.selrara.fiinote.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

/** Mailing or sharing notes, as the browser's and the left menu's mail items start it. */
@RunWith(RobolectricTestRunner.class)
public class NoteShareTest {
	private Activity activity;

	@Before
	public void mount() {
		TestDevice.mount("device-export");
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Saves a new note with that text and returns its fileName, the id the exporter is given.
	 */
	private String note(String text) {
		NoteEntry note = NoteManager.getNotes().createNote(activity, "##all", System.currentTimeMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder(text);
		file.textDirty = true;
		assertTrue(file.save(activity, true, false, true));
		return note.fileName;
	}

	/**
	 * Polls up to 1000 rounds of idling the main looper and sleeping 10 ms. A ProgressDialog is
	 * skipped because it is an AlertDialog too, and clearing preview makes the share button get
	 * clicked only once.
	 */
	private Intent shared(boolean preview, String... notes) throws InterruptedException {
		new NoteExporter2().exportWithProgress(activity, NoteManager.getNotes(), notes, AppSettings.load(activity).sharePaperBackground,
				AppSettings.load(activity).sharePaperLine, false);
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Attachments are looked at in a preview first; its share button sends them.
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			if (preview && shown != null && shown.isShowing() && !(shown instanceof ProgressDialog)) {
				shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				preview = false;
			}
			Intent sent = shadowOf(activity).getNextStartedActivity();
			if (sent != null)
				return sent;
			Thread.sleep(10);
		}
		// No started activity within all the rounds fails the test.
		throw new AssertionError("nothing sent");
	}

	@Test
	public void oneTextNoteIsSentAsBodyText() throws Exception {
		Intent sent = shared(false, note("Call Anna\nat noon"));
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The body is the note's text exactly, with the line break kept.
		assertEquals("Call Anna\nat noon", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void severalNotesAreSentAsOneAttachmentEach() throws Exception {
		Intent sent = shared(true, note("first"), note("second"));
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		// Each attachment is a file path that must hold data.
		for (Uri file : files)
			assertTrue(file.getPath(), new File(file.getPath()).length() > 0);
	}
}
