/*
 * Drives the editor's top bar through the touch sequences a user makes, then checks the results in
 * the note stores, the settings and the activities started. Each test builds a fresh FiiNote
 * activity on a mounted test device, with AsyncTask work run inline so it is done by the time the
 * call returns. The helpers find the list of the latest popup, hold the browser button long enough
 * to open the page menu instead of the browser, and pick dialog items by title. The state read
 * afterwards is global, mainly AppSettings.currentHint and the NoteManager stores.
 */
package com.selrara.fiinote.editor.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.LinkSpan;

/**
 * The top bar's browser button, page menu, colour dropdown and link menu, as a user taps and
 * holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBarTest {
	/**
	 * The editor activity under test, built again before each test.
	 */
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("topbar-device");
		TestDevice.signPackage();
		// Runs each AsyncTask's work on the calling thread, so file and store changes are visible
		// as soon as a tap's handler returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	/** The list of the drop-down menu shown last. */
	private static ListView shownList() {
		// Walks down first children only, so the ListView must be the first child at each level,
		// or the cast throws and the test fails.
		View v = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		while (!(v instanceof ListView))
			v = ((ViewGroup) v).getChildAt(0);
		return (ListView) v;
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/** Holds the browser button until the page menu opens, then taps the item with that label. */
	private void pageMenu(int label) {
		View button = note.toolbarMenu.otherMenuButton;
		touch(button, MotionEvent.ACTION_DOWN);
		// The button is held for 520 ms before release; a quick press and release instead opens
		// the browser, as the first test shows.
		ShadowLooper.idleMainLooper(520, TimeUnit.MILLISECONDS);
		touch(button, MotionEvent.ACTION_UP);
		ListView list = shownList();
		int i = 0;
		while (!note.getString(label).equals(list.getAdapter().getItem(i)))
			i++;
		// The click is made with no row view, then the main looper is idled so that work the item
		// posts has run before the caller checks.
		list.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the context menu's item with that title. */
	private static void pickContextItem(AlertDialog menu, String title) {
		ListView list = menu.getListView();
		int i = 0;
		while (!title.equals(list.getAdapter().getItem(i).toString()))
			i++;
		// Clicks through the dialog's shadow by index, which is why the title is first turned into
		// its position in the adapter.
		Shadows.shadowOf(menu).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void browserButtonOpensTheBrowserAndTheModeButtonsReadTheirModes() {
		assertEquals(note.getString(R.string.keyboard), note.toolbarMenu.keyboardButton.getText().toString());
		assertEquals(note.getString(R.string.handwrite), note.toolbarMenu.handwriteButton.getText().toString());
		assertEquals(note.getString(R.string.paint), note.toolbarMenu.scrawlButton.getText().toString());
		touch(note.toolbarMenu.otherMenuButton, MotionEvent.ACTION_DOWN);
		touch(note.toolbarMenu.otherMenuButton, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
		assertEquals(BrowserActivity.class.getName(), Shadows.shadowOf(note).getNextStartedActivity().getComponent().getClassName());
		// The quick tap both starts BrowserActivity and finishes the editor.
		assertTrue(note.isFinishing());
	}

	@Test
	public void pageMenuDeleteMovesThePageToTheTrashAndOpensTheNext() throws InterruptedException {
		String id = AppSettings.currentHint.storage;
		// The next page in the series is read before the delete, so the test can check where the
		// editor lands afterwards.
		NoteEntry next = NoteManager.findStore(AppSettings.currentPath).findNextInSeries(NoteManager.stripFolder(AppSettings.currentPath), id);
		pageMenu(R.string.delete);
		assertNull(NoteManager.getNotes().findNoteById(id));
		NoteEntry trashed = NoteManager.getTrash().findNoteById(id);
		assertNotNull(trashed);
		assertTrue(new File(NoteFile.buildFilePath(trashed.folder, id)).exists());
		// The editor opens another page only some time after the delete, so the current page is
		// read after this wait.
		TestDevice.awaitPage();
		assertNotEquals(id, AppSettings.currentHint.storage);
		// When the deleted page was the last of its series, next is null and only the change of
		// page is checked.
		if (next != null)
			assertEquals(next.fileName, AppSettings.currentHint.storage);
	}

	@Test
	public void pageMenuDuplicateCopiesThePageNextToItInTheSameBook() {
		String id = AppSettings.currentHint.storage;
		NoteIndex store = NoteManager.findStore(AppSettings.currentPath);
		String book = NoteManager.stripFolder(AppSettings.currentPath);
		// The copy must become the next page in the series, which this value from before the
		// duplicate lets the test tell apart.
		NoteEntry nextBefore = store.findNextInSeries(book, id);
		pageMenu(R.string.duplicate);
		NoteEntry copy = store.findNextInSeries(book, id);
		assertNotEquals(nextBefore, copy);
		assertNotEquals(id, copy.fileName);
		assertEquals(store.findNoteById(id).folder, copy.folder);
		assertTrue(new File(NoteFile.buildFilePath(copy.folder, copy.fileName)).exists());
	}

	@Test
	public void pageMenuHighlightOpensTheColoursAndTheFptEndItsOwnMenu() {
		NoteEntry page = NoteManager.findStore(AppSettings.currentHint.noteId).findNoteById(AppSettings.currentHint.storage);
		// The colour in use is left out of the list: pick another one.
		int colour = page.colorIndex == 1 ? 1 : 0;
		// colorIndex is one above the colorNames index: a page at 1 uses colorNames[0], so
		// colourNames[1] is picked and colorIndex should become 2.
		pageMenu(R.string.highlight);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(note.getString(R.string.highlight), Shadows.shadowOf(menu).getTitle().toString());
		pickContextItem(menu, AppSettings.colorNames[colour]);
		assertEquals(colour + 1, page.colorIndex);

		// Past the last frame of a presentation, the FPT menu opens instead.
		note.onModeChanged(6, false);
		// Moving past the last frame opens the FPT menu; picking its exit item sets activeTarget
		// to 0.
		note.editor.keyNavigator.nextPage();
		pickContextItem(ShadowAlertDialog.getLatestAlertDialog(), note.getString(R.string.exit));
		assertEquals(0, note.activeTarget);
	}

	@Test
	public void colourDropdownSetsThePenColourAndEntersPenMode() {
		// The pen tool's colour button asks for the pen list (false, false).
		MenuScrollView.showColorMenu(note.toolbarMenu.menuGroup, note.toolbarMenu.otherMenuButton, false, false);
		// The third row, index 2, is one of the recent colours, read before the click so its text
		// can be compared.
		ListView list = shownList();
		// Each recent colour is listed as "# RRGGBB".
		String item = list.getAdapter().getItem(2).toString();
		list.performItemClick(null, 2, 2);
		// The pick switches activeTarget to 3, the mode the test name calls pen mode.
		assertEquals(3, note.activeTarget);
		// Both sides reduce to six hex digits: "# 1A2B3C" drops its "# ", and 0xFF1A2B3C prints as
		// "FF1A2B3C" and drops the alpha pair.
		assertEquals(item.substring(2), Integer.toHexString(note.colorPicker.getCurrentColor()).toUpperCase().substring(2));
	}

	/** Selects word, waits for the selection row and chooses item of its link menu. */
	private void chooseLink(String word, int item) {
		// Selects the first occurrence of word and waits 600 ms so the selection row with its link
		// button is up before the click. The second wait lets the chosen item's action run.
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
		// The text is committed through an input connection, as typing would add it, after the
		// editor is switched to mode 1 and cleared.
		note.onModeChanged(1, true);
		note.editor.setText("");
		note.editor.onCreateInputConnection(new EditorInfo()).commitText("Alpha Beta Gamma Delta", 1);
		chooseLink("Beta", 0);
		assertNotNull(note.findViewById(R.id.todo));
		chooseLink("Beta", 1);
		assertNotNull(note.findViewById(R.id.http));
		ShadowActivity activity = Shadows.shadowOf(note);
		String[] words = { "Alpha", "Gamma", "Delta" };
		// Item 2 + i must start an activity for result with the matching request code. The result
		// sent back becomes the link text: a bookmark page alone gives "page-1", page and index
		// give "page-1+2", and a contact keeps its uri.
		int[] requests = { 27, 40, 39 };
		Intent[] picks = { new Intent().putExtra("BOOKMARK_PAGE", "page-1"),
				new Intent().putExtra("BOOKMARK_PAGE", "page-1").putExtra("BOOKMARK_INDEX", 2),
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")) };
		String[] links = { "page-1", "page-1+2", "content://com.android.contacts/contacts/7" };
		for (int i = 0; i < 3; i++) {
			// Drains intents started earlier, so the next one read belongs to this pick.
			while (activity.getNextStartedActivityForResult() != null)
				;
			chooseLink(words[i], 2 + i);
			ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
			assertEquals(requests[i], asked.requestCode);
			activity.receiveResult(asked.intent, Activity.RESULT_OK, picks[i]);
			int at = note.editor.getText().toString().indexOf(words[i]);
			// Exactly one LinkSpan must cover the word's first character.
			LinkSpan[] link = note.editor.getText().getSpans(at, at + 1, LinkSpan.class);
			assertEquals(1, link.length);
			assertEquals(links[i], link[0].text.toString());
		}
	}
}
