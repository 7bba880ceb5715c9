/*
 * Drives BrowserActivity's page screen through its own views: taps on toolbar buttons, clicks on
 * grid or list items, popup and dialog rows, and file picker answers delivered as activity
 * results. Each test starts with two saved pages in the all-notes book, an older one and a newer
 * one, and with AsyncTasks run inline. start builds a fresh browser, and helpers such as tapPage,
 * batchAction and exportInto chain the steps of flows that cross several screens. Settings are
 * read back through AppSettings.load; the thumbnail test puts the stored view mode back to the
 * grid at its end.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.DragSortGridView;
import com.selrara.fiinote.commonviews.DropListener;
import com.selrara.fiinote.commonviews.PagerBar;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.CheckboxSpan;

/** The browser's page jobs, started as the editor's browse action starts it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPagesTest {
	private Application app;
	private NoteEntry older, newer;

	@Before
	public void openNotebook() {
		TestDevice.mount("browser-device");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		NoteManager.prepare(app, true);
		// older is created first, so in the default order newer comes before it.
		older = write(NoteManager.getNotes().createNoteInCategory(app, "##all", null), "Zebra crossing near the school");
		newer = write(NoteManager.getNotes().createNoteInCategory(app, "##all", null), "Shopping list");
		// the browser opens the current book: all notes
		AppSettings.setCurrentBook("##notes/##all");
	}

	/**
	 * Saves text as the page's content and returns the same entry, so creating and filling a page
	 * fits in one expression.
	 */
	private NoteEntry write(NoteEntry note, String text) {
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder(text);
		file.textDirty = true;
		assertTrue(file.save(app, true, false, true));
		return note;
	}

	private BrowserActivity start() {
		return Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
	}

	/** A tap as PageTouchListener sees it on a toolbar button. */
	private static void tap(View v) {
		// Down and up at the same point with no move between them, which the listener takes as a
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static List<String> labels(BrowserActivity browser) {
		List<String> names = new ArrayList<>();
		// Items without a label are left out, so the list holds only page names in adapter order.
		for (BrowserItem item : browser.currentAdapter.getPages())
			if (item.label != null)
				names.add(item.label);
		return names;
	}

	private static AbsListView shown(BrowserActivity browser) {
		// The list view is shown only in list mode; both grid modes use pageGrid.
		return browser.pageList.getVisibility() == View.VISIBLE ? browser.pageList : browser.pageGrid;
	}

	private static int position(BrowserActivity browser, String name) {
		int position = 0;
		// The name must be in the adapter: the loop has no other way to stop.
		while (!name.equals(browser.currentAdapter.getPage(position).label))
			position++;
		return position;
	}

	/** A tap on a page: the grid's touch listener hands it to the grid's click listener. */
	private static void tapPage(BrowserActivity browser, String name) {
		int position = position(browser, name);
		// The grid sends its touches to its drag listener, so its own item click listener is
		// called directly here.
		if (browser.pageGrid.getVisibility() == View.VISIBLE)
			((DragSortGridView) browser.pageGrid).getDragClickListener().onItemClick(browser.pageGrid, null, position, 0);
		else
			browser.pageList.performItemClick(null, position, 0);
	}

	@Test
	public void firstOpenShowsTheTipWithTheMenuButtonsIcon() {
		AppSettings.setHelpBrowser(true);
		BrowserActivity browser = start();
		Spanned tip = (Spanned) ((TextView) browser.findViewById(R.id.guide_text)).getText();
		// The object replacement character marks where the menu button's icon is drawn; the
		// assertion below checks that exactly one ImageSpan covers it.
		assertEquals("Swipe left or right to turn pages. Tap \ufffc for the book's menu.", tip.toString());
		assertEquals(1, tip.getSpans(0, tip.length(), ImageSpan.class).length);
	}

	@Test
	public void viewModeButtonCyclesGridListAndTwoColumns() {
		BrowserActivity browser = start();
		for (int i = 0; i < 3; i++) {
			// Modes cycle 0, 1, 2 and back: from mode 2 the next is (2 + 1) % 3 = 0. Mode 1 is the
			// list; modes 0 and 2 use the grid.
			int next = (AppSettings.load(null).browserType + 1) % 3;
			tap(browser.menuOtherButton);
			assertEquals(next, AppSettings.load(null).browserType);
			assertEquals(next == 1 ? View.VISIBLE : View.INVISIBLE, browser.pageList.getVisibility());
			assertEquals(next == 1 ? View.INVISIBLE : View.VISIBLE, browser.pageGrid.getVisibility());
			assertTrue(shown(browser).getAdapter() == browser.currentAdapter);
			// The two-column mode caps the grid at two columns.
			if (next == 2)
				assertTrue(browser.pageGrid.getNumColumns() <= 2);
		}
	}

	@Test
	public void sortByModifiedPutsTheLastChangedPageFirst() {
		// Only the in-memory entry changes: older's modification time moves a minute ahead, so
		// sorting by modified puts it first, while the default order still puts newer first.
		older.lastModified = System.currentTimeMillis() + 60 * 1000;
		BrowserActivity browser = start();
		assertTrue(labels(browser).indexOf(newer.fileName) < labels(browser).indexOf(older.fileName));
		// Popup row 1 is sort by modified, and the header then shows that option's name.
		browser.popupListener.onItemSelected(1);
		assertEquals(browser.sortOptions[1], browser.createDayText.getText().toString());
		assertEquals(older.fileName, labels(browser).get(0));
	}

	@Test
	public void tappingAPageOpensItInTheEditor() {
		BrowserActivity browser = start();
		tapPage(browser, older.fileName);
		// The tap records the page as the current page, starts the editor and finishes the
		// browser.
		assertEquals(older.fileName, AppSettings.load(null).curPage);
		assertEquals(FiiNote.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void addButtonCreatesAPageAndOpensIt() {
		BrowserActivity browser = start();
		int pages = NoteManager.getNotes().noteList.size;
		tap(browser.addButton);
		assertEquals(pages + 1, NoteManager.getNotes().noteList.size);
		assertNotNull(NoteManager.getNotes().findNoteById(AppSettings.load(null).curPage));
		assertEquals(FiiNote.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}

	/** Selection mode, a tap on the page, then the item of the batch popup (share button). */
	private static void batchAction(BrowserActivity browser, String page, int item) {
		tap(browser.findViewById(R.id.menuBatch));
		tapPage(browser, page);
		// 200 ms of looper time lets the tap's delayed handling run before the selection is read.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertArrayEquals(new String[] { page }, browser.currentAdapter.getSelectedPaths());
		tap(browser.shareButton);
		// The share button opens a popup window; the helper clicks the given row of its list.
		ListView popup = (ListView) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
		popup.performItemClick(null, item, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void batchMenuMovesTheSelectedPageToTheTrashOrToAnotherBook() {
		// The time in the name keeps the book apart from books made by earlier runs on the same
		// device folder.
		String book = "##Moved " + System.currentTimeMillis();
		assertTrue(NoteManager.getNotes().addCategory(app, book, 0, null));
		// one page selected: select all, shortcut, delete, move
		batchAction(start(), older.fileName, 2);
		assertNull(NoteManager.getNotes().findNoteById(older.fileName));
		assertNotNull(NoteManager.getTrash().findNoteById(older.fileName));

		BrowserActivity browser = start();
		batchAction(browser, newer.fileName, 3);
		// The move dialog is expected to list the folders in the order allFolderKeys returns them,
		// so the new book's index there is its row.
		int target = Arrays.asList(NoteManager.allFolderKeys(browser.notebookPath, true)).indexOf("##notes/" + book);
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(target);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("##notes/" + book, NoteManager.getNotes().findNoteById(newer.fileName).folder);
	}

	/** The first view under v whose long press opens the category bar's book menu. */
	private static View findBook(View v) {
		// Only a CategoryCard with a long-click listener counts; the search goes depth first and
		// returns the first match, or null when there is none.
		if (v.isLongClickable() && shadowOf(v).getOnLongClickListener() != null && v instanceof CategoryCard)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findBook(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void txtExportAfterABookMenuWritesOnlyTheSelectedPage() throws Exception {
		BrowserActivity browser = start();
		// a book menu first: long press on a shelf of the category bar, "create shortcut"
		browser.showCategories();
		findBook(browser.findViewById(R.id.cbar_bookgroup)).performLongClick();
		browser.onMenuItemSelected(0, new RoboMenuItem(14));
		// then one page selected, share to, TXT, save, and a folder from the picker
		batchAction(browser, newer.fileName, 5);
		// The export folder is new, so exactly one file in it means only the selected page was
		// written.
		File[] written = exportInto(browser, R.id.iv_txt).listFiles();
		assertEquals(1, written.length);
		assertTrue(written[0].isFile());
		// trim drops any whitespace the export adds around the page text.
		assertEquals("Shopping list", new String(Files.readAllBytes(written[0].toPath())).trim());
	}

	/** The export format's button, OK on its preview, and a new folder handed back by the picker. */
	private File exportInto(BrowserActivity browser, int format) {
		browser.findViewById(format).performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// nanoTime makes a new, empty folder on each call, so a listing sees only this export.
		File folder = new File(app.getExternalFilesDir(null), "export-" + System.nanoTime());
		folder.mkdirs();
		shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", folder.getPath()));
		ShadowLooper.idleMainLooper();
		return folder;
	}

	@Test
	public void severalPagesSharedAsTxtOrJpgGoIntoTheFolderTheMessageNames() {
		// Each format gets a fresh browser with its own selection of both pages.
		for (int format : new int[] { R.id.iv_txt, R.id.iv_jpg }) {
			BrowserActivity browser = start();
			tap(browser.findViewById(R.id.menuBatch));
			tapPage(browser, older.fileName);
			tapPage(browser, newer.fileName);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			tap(browser.shareButton);
			// several pages selected: select all, delete, move, copy, then share to
			((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 0);
			ShadowLooper.idleMainLooper();
			// one file a page, in a folder of the name a single page's file would have
			File written = exportInto(browser, format).listFiles()[0];
			assertEquals(2, written.list().length);
			// The message names the subfolder with a trailing separator.
			assertEquals("Exported to " + written.getAbsolutePath() + File.separator,
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void batchMenuOffersToDecryptAnEncryptedPage() {
		older.isPinned = true; // the index entry's encrypted flag
		BrowserActivity browser = start();
		tap(browser.findViewById(R.id.menuBatch));
		tapPage(browser, older.fileName);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		tap(browser.shareButton);
		ListView popup = (ListView) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
		// one page selected: select all, shortcut, delete, move, copy, share, duplicate, then this
		assertEquals(browser.getString(R.string.decrypt_page), popup.getAdapter().getItem(7).toString());
	}

	@Test
	public void longPressOnAPageLiftsItsImageWithoutABackdrop() {
		// Mode 0 puts the pages in the grid, whose drag listener this test drives.
		AppSettings.setBrowserType(0);
		BrowserActivity browser = start();
		DragSortGridView grid = (DragSortGridView) browser.pageGrid;
		View first = grid.getChildAt(0);
		int[] item = new int[2], origin = new int[2];
		first.getLocationOnScreen(item);
		grid.getLocationOnScreen(origin);
		// The press is at the centre of the first cell in screen coordinates and is then shifted
		// into the grid's own: a cell at (100, 300) with size 80 by 120, in a grid at (0, 200),
		// gives (140, 360) and then (140, 160).
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item[0] + first.getWidth() / 2, item[1] + first.getHeight() / 2, 0);
		down.offsetLocation(-origin[0], -origin[1]);
		// The grid hands its touches to its drag listener, as to any view's touch listener.
		grid.onInterceptTouchEvent(down);
		shadowOf(grid).getOnTouchListener().onTouch(grid, down);
		// A second of looper time passes the long-press delay, so the drag view exists when the
		// field is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View lifted = ReflectionHelpers.getField(grid, "dragView");
		// Colour 0 is fully transparent, so the lifted image has no backdrop.
		assertEquals(0, ((ColorDrawable) lifted.getBackground()).getColor());
	}

	@Test
	public void draggingAPageOntoAnotherReordersTheNotebook() {
		BrowserActivity browser = start();
		assertTrue(position(browser, newer.fileName) < position(browser, older.fileName));
		// The drop listener is a private field, read by reflection to call onDrop directly.
		DropListener drop = ReflectionHelpers.getField(browser, "dragListener");
		// Drops newer onto the position older holds, so newer must end up after it.
		drop.onDrop(shown(browser), position(browser, newer.fileName), position(browser, older.fileName), true);
		List<String> after = labels(browser);
		assertTrue(after.indexOf(newer.fileName) > after.indexOf(older.fileName));
		// the order is kept in the notebook, not only on screen
		browser.reloadNotebook();
		assertEquals(after, labels(browser));
	}

	@Test
	public void searchPanelOkListsThePagesHoldingTheWords() {
		BrowserActivity browser = start();
		browser.openSearch();
		((EditText) browser.findViewById(R.id.text)).setText("ZEBRA crossing");
		browser.findViewById(R.id.ok).performClick();
		ShadowLooper.idleMainLooper();
		// Index 0 is the text search; the to-do button sets index 2.
		assertEquals(0, browser.searchIndex);
		assertTrue(browser.listMode);
		assertEquals(View.VISIBLE, browser.pageList.getVisibility());
		assertTrue(labels(browser).contains(older.fileName));
		assertFalse(labels(browser).contains(newer.fileName));
		// The list says what was searched for.
		assertEquals("Results for zebra crossing", ((TextView) browser.findViewById(R.id.info3)).getText().toString());
	}

	@Test
	public void toDoButtonListsThePagesWithOpenToDos() {
		NoteFile file = new NoteFile(older.folder, older.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("\ufffc buy milk");
		// The checkbox span covers the placeholder character, which makes the page hold an open
		// to-do.
		file.text.setSpan(new CheckboxSpan(0, null), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		file.textDirty = true;
		assertTrue(file.save(app, true, false, true));
		BrowserActivity browser = start();
		tap(browser.findViewById(R.id.remind_user));
		ShadowLooper.idleMainLooper();
		assertEquals(2, browser.searchIndex);
		assertTrue(labels(browser).contains(older.fileName));
		assertFalse(labels(browser).contains(newer.fileName));
	}

	@Test
	public void releaseOnThePagerBarSelectsThePageUnderTheFinger() {
		// 28 more pages make 30 in all, enough pages for the pager bar to step through.
		for (int i = 0; i < 28; i++)
			write(NoteManager.getNotes().createNoteInCategory(app, "##all", null), "Page " + i);
		BrowserActivity browser = start();
		PagerBar bar = browser.pagerBar;
		Object[] pages = browser.currentAdapter.getPages();
		// The finger lifts where the bar draws the thumb of the middle page: the centre of its
		// slot between the 30 unit margins.
		int k = pages.length / 2;
		// Page k's slot centre is 30 units in plus (k + 0.5) slot widths of the inner width: with
		// a 600 px bar, scale 1 and 30 pages, k = 15 and x = 30 + 540 × 15.5 / 30 = 309.
		float x = 30 * AppSettings.scale + (bar.getWidth() - 60 * AppSettings.scale) * (k + 0.5f) / pages.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		assertSame(pages[k], bar.getSelected());
	}

	@Test
	public void pagerBarFadesAwayAfterTheFingerLifts() {
		for (int i = 0; i < 28; i++)
			write(NoteManager.getNotes().createNoteInCategory(app, "##all", null), "Page " + i);
		PagerBar bar = start().pagerBar;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2, 5, 0));
		// Right after the finger lifts, the bar is still shown.
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 900ms without a touch, then the frames of the fade, drawn as the display draws them
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		Canvas screen = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 30; frame++) {
			bar.draw(screen);
			ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void thumbnailSpinnerGoesAwayWhenTheListIsShownBeforeTheThumbnailsAreDone() {
		BrowserActivity browser = start();
		List<Runnable> background = new ArrayList<>();
		// From here on, background tasks are only collected, so the thumbnails stay unfinished
		// while the view changes.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// A grid cell of a page without a thumbnail asks for one.
		browser.scheduleRefresh();
		// 150 ms lets the scheduled refresh run and show the spinner.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		View spinner = browser.findViewById(R.id.circleProgressBar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The view mode button turns the grid into the list while the thumbnails are drawn.
		tap(browser.menuOtherButton);
		assertEquals(View.VISIBLE, browser.pageList.getVisibility());
		// The collected thumbnail tasks run only after the list is shown, which is the order this
		// test is about.
		for (Runnable task : background)
			task.run();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, spinner.getVisibility());
		// The stored view mode goes back to the grid that the other tests start in.
		browser.setViewMode(0);
	}
}
