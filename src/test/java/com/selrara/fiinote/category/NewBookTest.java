/*
 * Drives the browser's category bar under Robolectric for three book operations: adding a book
 * from the add card, moving a book's pages to the unfiled notes (which removes the book), and
 * picking a template for a book. Cards are found by a depth-first walk of the view tree, matching
 * on CategoryCard plus the listener class reported by the shadow. Dialogs are then driven through
 * ShadowDialog's latest dialog, and the main looper is idled so each step's result lands before
 * the next. Book names carry the current time so they differ between runs on the same mounted
 * device.
 */
package com.selrara.fiinote.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.notes.NoteItem;

/** The category bar opened from the browser: a new book is added and the browser opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewBookTest {

	/** The add card that starts each notes shelf. */
	private static View findAddCard(View v) {
		// The class of the click listener is what marks the add card among the CategoryCard views.
		if (v instanceof CategoryCard && shadowOf(v).getOnClickListener() instanceof CardMenuClickListener)
			return v;
		// The search goes depth-first in child order and returns the first match, or null when the
		// subtree has none.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findAddCard(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static BrowserActivity startBrowser() {
		TestDevice.mount("browser-device");
		// Background tasks (the move of a book's pages) run at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		return Robolectric.buildActivity(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).setup().get();
	}

	@Test
	public void addedBookIsCreatedAndOpenedInTheBrowser() {
		BrowserActivity browser = startBrowser();
		browser.showCategories();
		View add = findAddCard(browser.findViewById(R.id.cbar_bookgroup));
		assertNotNull(add);
		add.performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The time suffix gives the new book a name not used before.
		String name = "Recipes " + System.currentTimeMillis();
		((TextView) dialog.findViewById(R.id.name)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The stored category carries the "##" prefix, and the browser's path nests the book under
		// "##notes/".
		assertTrue(NoteManager.getNotes().hasCategory("##" + name));
		assertEquals("##notes/##" + name, browser.notebookPath);
	}

	/** The card of the given book on the shelf. */
	private static View findBookCard(View v, String book) {
		// A book card is recognised by its long-click listener. That listener's field "item" is
		// read by reflection to compare file names, so renaming that field breaks this lookup.
		if (v instanceof CategoryCard && shadowOf(v).getOnLongClickListener() instanceof SelectLongClickListener
				&& book.equals(((NoteItem) ReflectionHelpers.getField(shadowOf(v).getOnLongClickListener(), "item")).fileName))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findBookCard(((ViewGroup) v).getChildAt(i), book);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Picks the item of the list dialog shown last by its label. */
	private static void chooseItem(String label) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		int i = 0;
		// Items are compared through String.valueOf, so adapters holding non-string items still
		// match on their shown label. The label has to be in the list.
		while (!label.equals(String.valueOf(list.getAdapter().getItem(i))))
			i++;
		shadowOf(list).performItemClick(i);
		// Idling lets the click open its follow-up dialog before the next call reads the latest
		// dialog.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bookWhosePagesAreMovedToAnotherBookIsRemoved() {
		BrowserActivity browser = startBrowser();
		String book = "##Trip " + System.currentTimeMillis();
		// addCategory returns true once the book is added. The page created next gives the book
		// content to move.
		assertTrue(NoteManager.getNotes().addCategory(browser, book, 0, null));
		NoteEntry page = NoteManager.getNotes().createNoteInCategory(browser, book, null);
		browser.showCategories();
		// The book's card menu: "move to", then the unfiled notes as the target.
		findBookCard(browser.findViewById(R.id.cbar_bookgroup), book).performLongClick();
		chooseItem(browser.getString(R.string.move_to));
		chooseItem(NoteManager.folderDisplay(browser, "##notes/##unfiled"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The page now reports the unfiled folder, and the emptied book no longer exists as a
		// category.
		assertEquals("##notes/##unfiled", NoteManager.getNotes().findNoteById(page.fileName).folder);
		assertFalse(NoteManager.getNotes().hasCategory(book));
	}

	@Test
	public void templatePickedForABookIsKeptAsItsTemplate() {
		BrowserActivity browser = startBrowser();
		String book = "##Squared " + System.currentTimeMillis();
		assertTrue(NoteManager.getNotes().addCategory(browser, book, 0, null));
		// The browser is put on the new book before its page and template are used.
		browser.switchNotebook("##notes/" + book);
		NoteEntry page = NoteManager.getNotes().createNoteInCategory(browser, book, null);
		// The template is made from the book's page, via a NoteFile built from that page's folder
		// and file name.
		NoteHeader squared = TemplateManager.getInstance().createTemplate(browser, "Squared", "sq" + System.currentTimeMillis(),
				new NoteFile(page.folder, page.fileName, null, null), false);

		// the browser's view menu, "template..."
		browser.createPage();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.template_l)).setSelection(Arrays.asList(TemplateManager.getInstance().getAllTemplates()).indexOf(squared));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// assertSame requires that the very header object is stored as the book's info, not an
		// equal copy.
		assertSame(squared, NoteManager.getNotes().getNoteInfo(book));
	}
}
