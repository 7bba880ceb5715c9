/*
 * Drives the main editor activity through Robolectric and checks the page, clipboard, dialogs and
 * note files that each action leaves. Each test starts from the activity that start() builds on a
 * mounted test device, with background tasks run inline. Tests act through the activity's public
 * fields: the editor, the toolbar menu, the category helper and the mode methods. Several tests
 * read static state in AppSettings, such as currentHint and currentPath, which every activity
 * instance shares. The last two tests null currentHint and rebuild the activity to start the way a
 * new process would, then read the saved page back with NoteFile.loadFromFile.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * The main editor started as the launcher starts it, on a device whose external storage is
 * target/editor-device.
 */
@RunWith(RobolectricTestRunner.class)
public class FiiNoteTest {
	/**
	 * The activity under test; tests that restart the editor reassign it, so later asserts look at
	 * the newest instance.
	 */
	private FiiNote note;

	@Before
	public void start() {
		// The device is mounted and the package signed before the activity is built, so its setup
		// already sees both.
		TestDevice.mount("editor-device");
		TestDevice.signPackage();
		// A fresh device restores the sample notes in background tasks first: run them at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// page is in place before any test body runs.
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	@Test
	public void startOpensAPageInViewMode() {
		// activeTarget follows the mode number, as the next test shows when mode 3 makes it 3.
		assertEquals(0, note.currentMode);
		assertNotNull(AppSettings.currentHint);
		assertEquals(0, note.activeTarget);
		assertFalse(note.isFinishing());
		// The licence gate stays closed: the first frame of the page asks to uninstall this copy,
		// naming the packages installed.
		View root = note.getWindow().getDecorView();
		// Drawing the decor view into an offscreen bitmap the size of the window runs a full draw
		// pass, and the dialog is looked up only after that pass.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// endsWith leaves the opening wording of the message unchecked, and passing the message as
		// the assertion text shows it in full on failure.
		assertTrue(message, message.endsWith(":\nNotes(com.selrara.fiinote)"));
	}

	@Test
	public void startWithoutStorageSaysTheStorageIsNotAvailable() {
		// start() has already built one activity, so only the second build below starts with the
		// storage unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Robolectric.buildActivity(FiiNote.class).setup();
		// The prompt_sd_fail string is expected in the dialog's title, not in its message.
		assertEquals(note.getString(R.string.prompt_sd_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void modeChangesFollowThePage() {
		// Selecting objects is refused on a page without objects; the mode stays.
		assertEquals(0, AppSettings.currentHint.document.size);
		// A refused switch returns false and leaves activeTarget at 0.
		assertFalse(note.onModeChanged(4, true));
		assertEquals(0, note.activeTarget);
		// Pen mode is entered, and back from it goes to view mode.
		assertTrue(note.onModeChanged(3, true));
		assertEquals(3, note.activeTarget);
		// canEdit() returns true here and, as the next assert shows, also brings activeTarget from
		// 3 back to 0.
		assertTrue(note.canEdit());
		assertEquals(0, note.activeTarget);
		// The keyboard mode is remembered as the input type when leaving it.
		note.onModeChanged(1, true);
		note.onModeChanged(0, true);
		// inputType still holds 1, the mode that was left, even though the current mode is now 0.
		assertEquals(1, note.inputType);
	}

	@Test
	public void cutMovesTheSelectionToTheClipboardAndUndoBringsItBack() {
		// Mode 1 is the keyboard mode, the value that inputType keeps in the previous test.
		note.onModeChanged(1, true);
		note.editor.setText("hello world");
		note.editor.setSelection(0, 5);
		// The bar shows its selection row once the selection rests.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The cut acts on the range 0..5, so "hello" goes to the clipboard and " world" stays.
		note.toolbarMenu.menuGroup.cutButton.performClick();
		assertEquals(" world", note.editor.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Undo puts back both the text and the cut range.
		note.toolbarMenu.menuGroup.undoButton.performClick();
		assertEquals("hello world", note.editor.getText().toString());
	}

	@Test
	public void deleteTemporaryFilesKeepsTheNotesAndReportsTheSizeCleared() throws Exception {
		// The temporary folder holds one 3 KiB file.
		AppUtils.deleteRecursive(new File(AppSettings.load(note).tempNoteDir));
		File temp = new File(AppSettings.load(note).tempNoteDir, "import/picture.jpg");
		temp.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(temp)) {
			// 3 * 1024 = 3072 zero bytes, which the settings screen shows as 3 KB.
			out.write(new byte[3 * 1024]);
		}
		// The note files are listed before clearing, so the later assertArrayEquals can show that
		// only temporary files went.
		String[] notes = new File(AppSettings.noteDir, "notes").list();
		// The menu key opens the menu that holds the settings entry; the second of idle lets the
		// settings screen and its size figure appear before the button is read.
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		note.findViewById(R.id.setting).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Button clear = (Button) note.findViewById(R.id.del_temp);
		assertEquals("Delete temporary files (3 KB)", clear.getText().toString());
		clear.performClick();
		// Runs the delete work and its result dialog before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(temp.exists());
		assertArrayEquals(notes, new File(AppSettings.noteDir, "notes").list());
		assertEquals("3 KB of unused files cleared",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void penPopupDeleteRemovesTheSelectedTextAndLeavesTheClipboard() {
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		// A known clip is set first, so the test can tell whether the popup's delete touched the
		// clipboard.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "kept"));
		note.onModeChanged(1, true);
		note.editor.setText("hello world");
		// The range 0..6 covers "hello " with its space, so exactly "world" is left.
		note.editor.setSelection(0, 6);
		// Opens the editor's popup at (100, 100); the next line finds that popup as the
		// application's latest popup window.
		note.editor.togglePopupMenu(100, 100, false);
		Shadows.shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.penDel).performClick();
		assertEquals("world", note.editor.getText().toString());
		assertEquals("kept", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openingTheAllBookKeepsItWhileShowingItsPage() throws InterruptedException {
		// The category bar's tab for all notes.
		note.categoryHelper.showCategory("##notes/##all");
		// showCategory loads the page in the background, and awaitPage blocks until it is shown.
		TestDevice.awaitPage();
		assertEquals("##notes/##all", AppSettings.currentPath);
		assertNotNull(AppSettings.currentHint);
	}

	@Test
	public void pageOfAnotherBookShowsItsLoadingPageUntilItIsShown() throws InterruptedException {
		// The current time in the name makes the category differ from any that an earlier run left
		// on the shared device.
		String book = "##Loading " + System.currentTimeMillis();
		assertTrue(NoteManager.getNotes().addCategory(note, book, 0, null));
		NoteEntry page = NoteManager.getNotes().createNoteInCategory(note, book, null);
		note.categoryHelper.showCategory("##notes/" + book);
		// Read right after showCategory and before waiting, to catch the loading frame while the
		// page is still being read.
		View frame = note.findViewById(R.id.thumbnail_view);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The expected text fills the %s of prompt_loading_page with the title that getTitle(true)
		// returns.
		assertEquals(note.getString(R.string.prompt_loading_page).replace("%s", page.getTitle(true)),
				((TextView) frame.findViewById(R.id.thumbnail_center_view)).getText().toString());
		TestDevice.awaitPage();
		// Once the page is shown, currentHint is the new page, matched by its file name.
		assertEquals(page.fileName, AppSettings.currentHint.storage);
		assertEquals(View.INVISIBLE, frame.getVisibility());
	}

	@Test
	public void pagePickedForAnFptFrameBecomesItsLinkAndUndoRemovesIt() {
		// One box added to the marks becomes boxes[0], the frame that the result below fills.
		AppSettings.currentHint.document.marks.add(new Box(), true);
		// Frame i asks the page picker with request code 801 + i.
		note.onActivityResult(801, Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", "page-7"));
		// Code 801 is frame 0, so the BOOKMARK_PAGE extra lands in boxes[0].text.
		assertEquals("page-7", AppSettings.currentHint.document.marks.boxes[0].text);
		// advance() on the tool handler takes the link off again, leaving the text null.
		note.toolHandler.advance();
		assertEquals(null, AppSettings.currentHint.document.marks.boxes[0].text);
	}

	@Test
	public void thePageLeftWithBackOpensWithItsTextInTheNextEditorAndKeepsWhatIsTypedThere() throws Exception {
		// A new process (the editors of earlier tests never left), then the launcher starts the
		// editor again after Back in that process, with nothing static reset.
		AppSettings.currentHint = null;
		// With currentHint null, the new activity must choose and load its page itself instead of
		// reusing the static one.
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		assertTrue(TestDevice.awaitPage(note));
		TestDevice.closeTip(note);
		// The page is kept so its file can be read after the loop, when several activities have
		// come and gone.
		NoteFile page = AppSettings.currentHint;
		// Each round types a different string, leaves with Back twice and reopens; the final file
		// check needs both strings, so the first round's text must also survive the second
		// restart.
		for (String typed : new String[] { " 3 apples", " 2 pears" }) {
			TestDevice.tap(note.findViewById(R.id.menuKeyboard), 50);
			TestDevice.tap(note.editor, 50);
			// commitText through a new input connection types at the caret as a soft keyboard
			// would.
			note.editor.onCreateInputConnection(new EditorInfo()).commitText(typed, 1);
			// The first Back leaves the keyboard, the second the editor.
			TestDevice.press(note, KeyEvent.KEYCODE_BACK);
			TestDevice.press(note, KeyEvent.KEYCODE_BACK);
			assertTrue(note.isFinishing());
			// A new activity built after the old one finished has to find the typed text in what
			// was saved.
			note = Robolectric.buildActivity(FiiNote.class).setup().get();
			assertTrue(TestDevice.awaitPage(note));
			TestDevice.closeTip(note);
			assertTrue(note.editor.getText().toString().contains(typed));
		}
		// The page is loaded from its file path, so the check is on what reached storage, not on
		// the editor's text.
		NoteFile stored = NoteFile.loadFromFile(page.noteId, page.storage, new File(NoteFile.buildFilePath(page.noteId, page.storage)), -1, false, false);
		assertTrue(stored.text.toString().contains(" 3 apples") && stored.text.toString().contains(" 2 pears"));
	}

	@Test
	public void textTypedBeforeTheGpuWarningsPreferenceStaysOnThePageAndInTheNextEditor() throws Exception {
		AppSettings.currentHint = null;
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		assertTrue(TestDevice.awaitPage(note));
		TestDevice.closeTip(note);
		NoteFile page = AppSettings.currentHint;
		TestDevice.tap(note.findViewById(R.id.menuKeyboard), 50);
		TestDevice.tap(note.editor, 50);
		// Text typed before the mode change; the rest of the test checks that it outlives the
		// switch.
		note.editor.onCreateInputConnection(new EditorInfo()).commitText(" GPU check: 6 kiwis", 1);
		// A hardware accelerated canvas, before Compatible mode is chosen.
		note.isToolbarVisible = true;
		// In keyboard mode the Keyboard button opens the list of modes: Handwrite is its second row.
		TestDevice.tap(note.findViewById(R.id.menuKeyboard), 50);
		ListView modes = (ListView) Shadows.shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		TestDevice.tap(modes.getChildAt(1), 50);
		// Choosing Handwrite shows a bar whose cancel view reads the preference string, and
		// tapping it makes the activity finish.
		assertEquals(note.getString(R.string.preference), note.topMenu.cancelView.getText().toString());
		TestDevice.tap(note.topMenu.cancelView, 50);
		// Waits until the activity is finishing, then checks that the text was saved before it
		// closed.
		assertTrue(TestDevice.await(note::isFinishing));
		NoteFile stored = NoteFile.loadFromFile(page.noteId, page.storage, new File(NoteFile.buildFilePath(page.noteId, page.storage)), -1, false, false);
		assertTrue(stored.text.toString().contains(" GPU check: 6 kiwis"));
		// A fresh editor must show the text again from storage.
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		assertTrue(TestDevice.awaitPage(note));
		assertTrue(note.editor.getText().toString().contains(" GPU check: 6 kiwis"));
	}
}
