package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * The main editor started as the launcher starts it, on a device whose external storage is
 * target/editor-device.
 */
@RunWith(RobolectricTestRunner.class)
public class FiiNoteTest {
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("editor-device");
		TestDevice.signPackage();
		// A fresh device restores the sample notes in background tasks first: run them at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	@Test
	public void startOpensAPageInViewMode() {
		assertEquals(0, note.currentMode);
		assertNotNull(AppSettings.currentHint);
		assertEquals(0, note.activeTarget);
		assertFalse(note.isFinishing());
	}

	@Test
	public void modeChangesFollowThePage() {
		// Selecting objects is refused on a page without objects; the mode stays.
		assertEquals(0, AppSettings.currentHint.document.size);
		assertFalse(note.onModeChanged(4, true));
		assertEquals(0, note.activeTarget);
		// Pen mode is entered, and back from it goes to view mode.
		assertTrue(note.onModeChanged(3, true));
		assertEquals(3, note.activeTarget);
		assertTrue(note.canEdit());
		assertEquals(0, note.activeTarget);
		// The keyboard mode is remembered as the input type when leaving it.
		note.onModeChanged(1, true);
		note.onModeChanged(0, true);
		assertEquals(1, note.inputType);
	}

	@Test
	public void cutMovesTheSelectionToTheClipboardAndUndoBringsItBack() {
		note.onModeChanged(1, true);
		note.editor.setText("hello world");
		note.editor.setSelection(0, 5);
		note.applyEditResult(false);
		assertEquals(" world", note.editor.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		note.toolHandler.advance();
		assertEquals("hello world", note.editor.getText().toString());
	}

	@Test
	public void penPopupDeleteRemovesTheSelectedTextAndLeavesTheClipboard() {
		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "kept"));
		note.onModeChanged(1, true);
		note.editor.setText("hello world");
		note.editor.setSelection(0, 6);
		note.editor.togglePopupMenu(100, 100, false);
		Shadows.shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.penDel).performClick();
		assertEquals("world", note.editor.getText().toString());
		assertEquals("kept", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openingTheAllBookKeepsItWhileShowingItsPage() {
		// The category bar's tab for all notes.
		note.categoryHelper.showCategory("##notes/##all");
		ShadowLooper.idleMainLooper();
		assertEquals("##notes/##all", AppSettings.currentPath);
		assertNotNull(AppSettings.currentHint);
	}

	@Test
	public void pageOfAnotherBookShowsItsLoadingPageUntilItIsShown() {
		String book = "##Loading " + System.currentTimeMillis();
		assertTrue(NoteManager.getNotes().addCategory(note, book, 0, null));
		NoteEntry page = NoteManager.getNotes().createNoteInCategory(note, book, null);
		note.categoryHelper.showCategory("##notes/" + book);
		View frame = note.findViewById(R.id.thumbnail_view);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(note.getString(R.string.prompt_loading_page).replace("%s", page.getTitle(true)),
				((TextView) frame.findViewById(R.id.thumbnail_center_view)).getText().toString());
		ShadowLooper.idleMainLooper();
		assertEquals(page.fileName, AppSettings.currentHint.storage);
		assertEquals(View.INVISIBLE, frame.getVisibility());
	}

	@Test
	public void pagePickedForAnFptFrameBecomesItsLinkAndUndoRemovesIt() {
		AppSettings.currentHint.document.marks.add(new Box(), true);
		// Frame i asks the page picker with request code 801 + i.
		note.onActivityResult(801, Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", "page-7"));
		assertEquals("page-7", AppSettings.currentHint.document.marks.boxes[0].text);
		note.toolHandler.advance();
		assertEquals(null, AppSettings.currentHint.document.marks.boxes[0].text);
	}
}
