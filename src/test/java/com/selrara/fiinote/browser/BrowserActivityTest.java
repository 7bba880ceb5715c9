/*
 * Checks BrowserActivity's menu actions against one freshly created page in the all-notes
 * category. Each test prepares the note index, creates the page and sets the activity's
 * currentPageName to it, so every menu id acts on that page. Menu ids go straight to
 * onMenuItemSelected as RoboMenuItems, without a shown menu.
 */
package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;


import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private BrowserActivity browser;
	private NoteIndex notes;
	private String page;

	@Before
	public void openNotebook() {
		TestDevice.mount("browser-device");
		Application app = RuntimeEnvironment.getApplication();
		// -1: the data folder was created by this call
		int state = NoteManager.prepare(app, true);
		// prepare returns 0 when the data folder already existed; any other result fails the
		// setup.
		assertTrue(state == 0 || state == -1);
		notes = NoteManager.getNotes();
		page = notes.createNoteInCategory(app, "##all", null).fileName;
		browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
		// Set after setup so that the menu handlers act on the page created above.
		browser.currentPageName = page;
	}

	private NoteEntry entry() {
		return notes.findNoteById(page);
	}

	@Test
	public void highlightColourIsKeptInTheColourIndexAndRemovalNeedsTheLicence() {
		// Colour items start at id 31: offset 2 stores colorIndex 3 and offset 4 stores 5, so the
		// stored index is the offset plus one.
		browser.onMenuItemSelected(0, new RoboMenuItem(31 + 2));
		assertEquals(3, entry().colorIndex);
		long synced = entry().syncTime;
		browser.onMenuItemSelected(0, new RoboMenuItem(31 + 4));
		assertEquals(5, entry().colorIndex);
		// A colour change must leave the page's syncTime as it was.
		assertEquals(synced, entry().syncTime);
		// removing the highlight is refused on an unregistered install
		browser.onMenuItemSelected(0, new RoboMenuItem(31 + AppSettings.penColors.length));
		assertEquals(5, entry().colorIndex);
	}

	@Test
	public void duplicateCopiesThePageWhileCopyAsksForTheTargetFolder() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int pages = notes.noteList.size;
		// Id 25 duplicates the page at once, so the count grows by one.
		browser.onMenuItemSelected(0, new RoboMenuItem(25));
		ShadowLooper.idleMainLooper();
		assertEquals(pages + 1, notes.noteList.size);
		// Id 23 only opens a dialog asking for the target folder, so the count stays one above the
		// start.
		browser.onMenuItemSelected(0, new RoboMenuItem(23));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(pages + 1, notes.noteList.size);
	}

	@Test
	public void startWithoutStorageSaysTheStorageIsNotAvailable() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Robolectric.buildActivity(BrowserActivity.class).setup();
		assertEquals(browser.getString(R.string.prompt_sd_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
