package com.selrara.fiinote.editor.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

/**
 * The page menu of a page opened from the trash, reached as a user reaches it from the start. It
 * leaves the app on another page and book than it found, so it has a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashPageMenuTest {

	/** The list of the drop-down menu shown last. */
	private static ListView shownList() {
		View v = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		while (!(v instanceof ListView))
			v = ((ViewGroup) v).getChildAt(0);
		return (ListView) v;
	}

	/** The screen shows frames for a second, so that the slides it draws come to their end. */
	private static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
	}

	/** The view under v that shows text. */
	private static View labelled(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = labelled(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	/** The activity started last by the one given, created and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> kind) {
		Intent started;
		do
			started = Shadows.shadowOf(from).getNextStartedActivity();
		while (!kind.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
		return Robolectric.buildActivity(kind, started).setup().get();
	}

	/** Holds the page button until its menu opens, taps the row with that label; the labels shown. */
	private static String holdPagesAndTap(FiiNote page, int label) {
		TestDevice.tap(page.toolbarMenu.otherMenuButton.isShown() ? page.toolbarMenu.otherMenuButton : page.toolbarMenu.otherMenuButton2, 600);
		ListView list = shownList();
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows += list.getAdapter().getItem(i) + ";";
		int i = 0;
		while (!page.getString(label).equals(list.getAdapter().getItem(i)))
			i++;
		TestDevice.tap(list.getChildAt(i), 50);
		return rows;
	}

	@Test
	public void pageMenuOfAPageOpenedFromTheTrashRunsTheActionOfEachLabel() throws InterruptedException {
		TestDevice.mount("trash-menu-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		TestDevice.awaitPage(note);
		TestDevice.closeTip(note);
		// The page goes to the trash; its copy stays in the book.
		holdPagesAndTap(note, R.string.duplicate);
		holdPagesAndTap(note, R.string.delete);
		TestDevice.awaitPage(note);
		// Pages, the browser's books, up to all the books, the trash, and a page of it.
		TestDevice.tap(note.toolbarMenu.otherMenuButton, 50);
		BrowserActivity browser = next(note, BrowserActivity.class);
		TestDevice.closeTip(browser);
		TestDevice.tap(browser.findViewById(R.id.open_book), 50);
		frames(browser);
		TestDevice.closeTip(browser);
		TestDevice.tap(browser.findViewById(R.id.cbar_path), 50);
		frames(browser);
		TestDevice.tap(labelled(browser.findViewById(R.id.cbar_bookgroup), browser.getString(R.string.trashbox_db)), 50);
		frames(browser);
		// The first tap below the books closes them.
		TestDevice.tap(browser.findViewById(R.id.gridPages), 50);
		frames(browser);
		// The first cell that shows a page, not a date.
		int at = 0;
		while (browser.currentAdapter.getPage(at).label == null)
			at++;
		TestDevice.tap(((ViewGroup) browser.findViewById(R.id.gridPages)).getChildAt(at), 50);
		FiiNote trashed = next(browser, FiiNote.class);
		TestDevice.awaitPage(trashed);
		assertTrue(AppSettings.currentHint.noteId.startsWith("##trashbox/"));

		assertFalse(holdPagesAndTap(trashed, R.string.delete).contains(trashed.getString(R.string.highlight)));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(trashed.getString(R.string.prompt_delete_current_page), Shadows.shadowOf(prompt).getMessage().toString());
		// The prompt empties the trash, and the editor leaves it.
		TestDevice.tap(prompt.getButton(DialogInterface.BUTTON_NEUTRAL), 50);
		TestDevice.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), 50);
		TestDevice.awaitPage(trashed);
		assertEquals(0, NoteManager.getTrash().noteList.size);
		assertTrue(AppSettings.currentHint.noteId.startsWith("##notes/"));
	}
}
