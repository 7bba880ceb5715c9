/*
 * Locks a page by hand, then saves and reloads it to show that the text on disk is not plain. It
 * then opens BrowserActivity with that page as the current one and selects a page menu item. The
 * password dialog that follows is driven twice: a wrong password keeps it open with the hint and
 * leaves the file encrypted, and the right one closes it and saves plain text. load reads the page
 * back from its file each time, so the asserts see what was saved rather than objects held in
 * memory.
 */
package com.selrara.fiinote.fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * A page locked with a password (AES of its text, hex-encoded) is unlocked from the browser's
 * page menu: a wrong password shows the page's hint and keeps it locked, the right one saves it
 * as plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class PageUnlockTest {
	private static NoteFile load(NoteEntry note) {
		// Reads the page from the path buildFilePath gives for the note's folder and file name.
		return NoteFile.loadFromFile(note.folder, note.fileName, new File(NoteFile.buildFilePath(note.folder, note.fileName)), -1, false, false);
	}

	@Test
	public void wrongPasswordShowsTheHintAndTheRightOneSavesThePagePlain() throws Exception {
		TestDevice.mount("lock-device");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		NoteManager.prepare(app, true);
		NoteEntry note = NoteManager.getNotes().createNote(app, "##all", System.currentTimeMillis());
		// The page is locked as the lock dialog locks it on a registered device.
		NoteFile page = new NoteFile(note.folder, note.fileName, null, null);
		page.text = new FiiSpannableStringBuilder("secret plans");
		page.encryptContent("open sesame");
		// pageKey is the hint shown after a wrong password, as the later assert on the content
		// view shows.
		page.pageKey = "the usual";
		page.encrypted = true;
		// All three dirty flags are set so that save writes both the text and the document.
		page.textDirty = page.dirty = page.document.dirty = true;
		assertTrue(page.save(app, false, true, true));
		NoteFile locked = load(note);
		assertTrue(locked.encrypted);
		// String.valueOf keeps this check from throwing if the loaded text is null.
		assertFalse(String.valueOf(locked.text).contains("secret"));

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
		// Setting the current page directly makes the menu action apply to this note.
		browser.currentPageName = note.fileName;
		browser.onMenuItemSelected(0, new RoboMenuItem(29));
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText password = (EditText) dialog.findViewById(R.id.editValue);
		password.setText("sesame");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After a wrong password the dialog stays open for another try, and its content view shows
		// the password_hint string followed by ": " and the page's hint.
		assertTrue(dialog.isShowing());
		assertEquals(browser.getString(R.string.password_hint) + ": the usual", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// The file on disk is still locked after the failed try.
		assertTrue(load(note).encrypted);

		password.setText("open sesame");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The right password closes the dialog, and the page is saved without encryption.
		assertFalse(dialog.isShowing());
		NoteFile open = load(note);
		assertFalse(open.encrypted);
		assertEquals("secret plans", open.text.toString());
	}
}
