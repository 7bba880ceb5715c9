package com.selrara.fiinote.editor.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.LinkSpan;

/**
 * The top bar's page menu, colour dropdown and link menu, as their buttons open them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBarTest {
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("topbar-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	/** The list of the drop-down menu shown last. */
	private static ListView shownList() {
		View v = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		while (!(v instanceof ListView))
			v = ((ViewGroup) v).getChildAt(0);
		return (ListView) v;
	}

	@Test
	public void colourDropdownSetsThePenColourAndEntersPenMode() {
		// The pen tool's colour button asks for the pen list (false, false).
		MenuScrollView.showColorMenu(note.toolbarMenu.menuGroup, note.toolbarMenu.otherMenuButton, false, false);
		ListView list = shownList();
		// Each recent colour is listed as "# RRGGBB".
		String item = list.getAdapter().getItem(2).toString();
		list.performItemClick(null, 2, 2);
		assertEquals(3, note.activeTarget);
		assertEquals(item.substring(2), Integer.toHexString(note.colorPicker.getCurrentColor()).toUpperCase().substring(2));
	}

	/** Selects word, waits for the selection row and chooses item of its link menu. */
	private void chooseLink(String word, int item) {
		int at = note.editor.getText().toString().indexOf(word);
		note.editor.setSelection(at, at + word.length());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		note.toolbarMenu.menuGroup.linkButton.performClick();
		ListView list = shownList();
		list.performItemClick(null, item, item);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	@Test
	public void linkMenuItemsLinkTheSelectionBySearchUrlPageBookmarkAndContact() {
		note.onModeChanged(1, true);
		note.editor.setText("");
		note.editor.onCreateInputConnection(new EditorInfo()).commitText("Alpha Beta Gamma Delta", 1);
		chooseLink("Beta", 0);
		assertNotNull(note.findViewById(R.id.todo));
		chooseLink("Beta", 1);
		assertNotNull(note.findViewById(R.id.http));
		ShadowActivity activity = Shadows.shadowOf(note);
		String[] words = { "Alpha", "Gamma", "Delta" };
		int[] requests = { 27, 40, 39 };
		Intent[] picks = { new Intent().putExtra("BOOKMARK_PAGE", "page-1"),
				new Intent().putExtra("BOOKMARK_PAGE", "page-1").putExtra("BOOKMARK_INDEX", 2),
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")) };
		String[] links = { "page-1", "page-1+2", "content://com.android.contacts/contacts/7" };
		for (int i = 0; i < 3; i++) {
			while (activity.getNextStartedActivityForResult() != null)
				;
			chooseLink(words[i], 2 + i);
			ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
			assertEquals(requests[i], asked.requestCode);
			activity.receiveResult(asked.intent, Activity.RESULT_OK, picks[i]);
			int at = note.editor.getText().toString().indexOf(words[i]);
			LinkSpan[] link = note.editor.getText().getSpans(at, at + 1, LinkSpan.class);
			assertEquals(1, link.length);
			assertEquals(links[i], link[0].text.toString());
		}
	}
}
