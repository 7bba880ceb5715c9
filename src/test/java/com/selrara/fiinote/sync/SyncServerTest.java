package com.selrara.fiinote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.AccountLoginDialog;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.SyncThread;
import com.selrara.syncstub.SyncStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own login dialog, sync and web link against the sync stand-in in stubs/, started on
 * loopback and named by the server-host setting. Two devices are played by putting one device's
 * data folders aside while the other runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServerTest {
	private SyncStubServer server;
	private Activity activity;

	@Before
	public void startServerAndApp() throws Exception {
		server = new SyncStubServer(0, "ann", "secret", 51200, 51200, 100, 10, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// background tasks of the dialogs run in place; their results come with the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PH__serverHost", "127.0.0.1:" + server.getPort())
				.putInt("PH__autoSync", 0).putBoolean("PH__onlyWifiSync", false).commit();
		AppSettings.instance = null;
		NoteManager.reset(false);
		File root = new File(AppSettings.load(activity).appDir).getParentFile();
		for (String name : new String[] {"fiinote", "fiinote_3rdparty", "fiinote_sync", "a0", "a1", "a2", "b0", "b1", "b2"})
			AppUtils.deleteRecursive(new File(root, name));
		assertTrue(NoteManager.prepare(activity, true) <= 0);
	}

	@After
	public void stopServer() {
		AppSettings.currentHint = null;
		NoteManager.reset(false);
		server.stop();
	}

	@Test
	public void loginDialogRefusesAWrongPasswordAndLinksWithTheRightOne() {
		login("ann", "wrong");
		assertEquals(activity.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(SyncState.getInstance().syncKey);

		login("ann", "secret");
		SyncState state = SyncState.getInstance();
		assertEquals("ann", state.syncKey);
		assertFalse(state.isStale(60000L));
		// the stand-in answers unpaid
		assertEquals(0, state.getVersion());
		assertFalse(state.premium || state.trial);
		// the login ran the first sync
		assertEquals(activity.getString(R.string.prompt_synchronized), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noteTravelsBetweenTwoDevicesAndSharesAsAWebLink() throws Exception {
		login("ann", "secret");
		NoteEntry entry = NoteManager.getNotes().createNote(activity, "##unfiled", System.currentTimeMillis());
		NoteFile note = new NoteFile(entry.folder, entry.fileName, null, null);
		writeText(note, "milk and eggs");
		File attachment = new File(note.getAttachDir(), "list.txt");
		attachment.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(attachment)) {
			out.write("two dozen".getBytes("UTF-8"));
		}
		assertTrue(note.save(activity, true, false, true));
		// a template made from the note and a calendar page travel with the same sync
		TemplateManager.getInstance().createTemplate(activity, "Weekly", "weekly", note, true);
		File page = new File(AppSettings.load(activity).appDir + "calendar/2026-12.ntc");
		page.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(page)) {
			out.write("december".getBytes("UTF-8"));
		}
		syncNow();

		// a second device with fresh data logs in to the same account and gets the note
		switchDevice("a", "b");
		assertNull(SyncState.getInstance().syncKey);
		login("ann", "secret");
		NoteFile copy = open(entry.fileName);
		assertTrue(copy.text.toString().startsWith("milk and eggs "));
		assertEquals("two dozen", new String(AppUtils.readAll(new FileInputStream(new File(copy.getAttachDir(), "list.txt")), null), "UTF-8"));
		assertTrue(TemplateManager.getInstance().templates.containsKey("weekly"));
		assertEquals("december", new String(AppUtils.readAll(new FileInputStream(page), null), "UTF-8"));

		// a change made there reaches the first device
		writeText(copy, "milk, eggs and bread");
		assertTrue(copy.save(activity, true, false, true));
		syncNow();
		switchDevice("b", "a");
		syncNow();
		assertTrue(open(entry.fileName).text.toString().startsWith("milk, eggs and bread "));

		// and a change made here reaches the second one
		NoteFile again = open(entry.fileName);
		writeText(again, "only bread");
		assertTrue(again.save(activity, true, false, true));
		syncNow();
		switchDevice("a", "b");
		syncNow();
		assertTrue(open(entry.fileName).text.toString().startsWith("only bread "));

		// the open page shared as a web link: the server serves the page at the URL it returns
		AppSettings.currentHint = open(entry.fileName);
		ExportResponse link = SyncThread.getInstance().download(new ProgressTaskDialog(activity, R.string.prompt_processing, 100, null), () -> false);
		SyncThread.getInstance().signal();
		assertEquals(0, link.resultCode);
		HttpURLConnection connection = (HttpURLConnection) new URL(link.exportUrl).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("only bread"));
		}
	}

	/** Text with a link to the attachment list.txt after it, as the editor makes it. */
	private static void writeText(NoteFile note, String text) {
		FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(text + " list.txt");
		SpanUtils.applyLinkSpan(ssb, text.length() + 1, ssb.length(), 4, "list.txt");
		note.text = ssb;
		note.textDirty = true;
	}

	private NoteFile open(String id) {
		NoteEntry entry = NoteManager.getNotes().findNoteById(id);
		assertNotNull(entry);
		return NoteFile.loadFromFile(entry.folder, id, new File(NoteFile.buildFilePath(entry.folder, id)), -1, false, false);
	}

	/** Logs in through the app's login dialog; a first link merges the data here into the account. */
	private void login(String account, String password) {
		AccountLoginDialog.show5(activity, 0);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.account)).setText(account);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Object latest = ShadowDialog.getLatestDialog();
		if (latest != dialog && latest instanceof AlertDialog && ((AlertDialog) latest).isShowing()) {
			((AlertDialog) latest).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	/** The sync a linked account runs from the menu. */
	private void syncNow() {
		ShadowToast.reset();
		AccountLoginDialog.show5(activity, 0);
		idle();
		assertEquals(activity.getString(R.string.prompt_synchronized), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Puts the data of device from aside (note folders and the app's own files, which keep copies
	 * of the indexes) and brings back that of device to (none yet: a fresh device).
	 */
	private void switchDevice(String from, String to) {
		NoteManager.reset(false);
		File notes = new File(AppSettings.load(activity).appDir);
		File[] folders = {notes, new File(AppSettings.thirdPartyDir), activity.getFilesDir()};
		for (int i = 0; i < folders.length; i++) {
			folders[i].renameTo(new File(notes.getParentFile(), from + i));
			new File(notes.getParentFile(), to + i).renameTo(folders[i]);
		}
		assertTrue(NoteManager.prepare(activity, true) <= 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
