package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.syncstub.SyncStubServer;

/**
 * Links put into the page text (the web-link panel, R.layout.www, and the contact pickers), and
 * the open page shared as a web link through the sync stand-in in stubs/ on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("weblink-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// The start may ask for the key app; only the pickers are of interest here.
		Shadows.shadowOf(note).clearNextStartedActivities();
	}

	/** The single link span of the page text. */
	private LinkSpan onlyLink() {
		Spanned text = note.editor.getText();
		LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
		assertEquals(1, links.length);
		return links[0];
	}

	@Test
	public void selectedTextBecomesAWebLinkOnOk() {
		note.onModeChanged(1, true);
		note.editor.setText("see example.org now");
		note.editor.setSelection(4, 15);
		note.editor.textInput.showLinkDialog();
		EditText address = (EditText) note.findViewById(R.id.text);
		assertEquals("example.org", address.getText().toString());
		note.findViewById(R.id.http).performClick();
		assertEquals("http://example.org", address.getText().toString());
		note.findViewById(R.id.ok).performClick();
		LinkSpan link = onlyLink();
		assertEquals("http://example.org", link.text);
		assertEquals(4, note.editor.getText().getSpanStart(link));
	}

	@Test
	public void contactLinkOfTheInsertPanelInsertsThePickedContact() {
		// The right edge handle opens the insert panel in view mode.
		note.scrollLayout.showContent(R.layout.nest_menu_smile_layout, false, false, null);
		new InsertMenu2(note);
		note.findViewById(R.id.pllink).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(note).getNextStartedActivityForResult();
		assertEquals("com.selrara.action.PICK_CONTACT", picker.intent.getAction());
		note.onActivityResult(picker.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://contacts/people/7")).putExtra("CONTACT_NAME", "Ann Lee"));
		LinkSpan link = onlyLink();
		assertEquals("content://contacts/people/7", link.text);
		Spanned text = note.editor.getText();
		assertTrue(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().startsWith("Ann Lee"));
	}

	@Test
	public void selectedTextIsLinkedToTheContactPickedForIt() {
		note.onModeChanged(1, true);
		note.editor.setText("call Ann today");
		note.editor.setSelection(5, 8);
		// The contact entry of the text link menu.
		note.editor.textInput.stageLinkInsert();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(note).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		note.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/7")));
		LinkSpan link = onlyLink();
		assertEquals("content://contacts/people/7", link.text);
		// An address link (type 3), opened as such when tapped; a page link would find no page.
		assertEquals(3, link.linkType);
		assertEquals(5, note.editor.getText().getSpanStart(link));
	}

	@Test
	public void openPageSharedFromTheShareMenuGetsAWebLinkThatServesIt() throws Exception {
		SyncStubServer server = new SyncStubServer(0, "ann", "secret", 51200, 51200, 100, 10, 0);
		try {
			TestDevice.mount("weblink-device");
			TestDevice.signPackage();
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			fresh();
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("PH__serverHost", "127.0.0.1:" + server.getPort()).putInt("PH__autoSync", 0)
					.putBoolean("PH__onlyWifiSync", false).commit();
			FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
			TestDevice.awaitPage();
			String page = AppSettings.currentHint.text.toString().substring(0, 7);
			// the account: MENU, settings, Link
			note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			note.findViewById(R.id.setting).performClick();
			note.findViewById(R.id.set_link).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) login.findViewById(R.id.account)).setText("ann");
			((EditText) login.findViewById(R.id.password)).setText("secret");
			login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// a first link offers to merge the notes of this device into the account
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// the synced page opens again on the page loader's thread; MENU waits for it
			TestDevice.awaitPage();

			// MENU, share, web link; OK on the page's title
			note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			note.findViewById(R.id.share).performClick();
			note.findViewById(R.id.url).performClick();
			AlertDialog title = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(note.getString(R.string.create_note_url), shadowOf(title).getTitle());
			title.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
			String url = ((TextView) link.findViewById(R.id.url)).getText().toString();
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains(page));
			}
		} finally {
			fresh();
			server.stop();
		}
	}

	/** A device without notes, account or loaded settings. */
	private static void fresh() {
		AppSettings.instance = null;
		AppSettings.currentHint = null;
		NoteManager.reset(false);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		for (String dir : new String[] { AppSettings.noteDir, AppSettings.thirdPartyDir, AppSettings.syncDir })
			AppUtils.deleteRecursive(new File(dir));
	}
}
