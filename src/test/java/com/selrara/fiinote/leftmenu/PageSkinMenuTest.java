/*
 * Drives the editor activity through its skin and template menus under Robolectric, and checks
 * that line spacing, grid style, line colour and background colour reach both the open page and
 * AppSettings.currentHint. The helpers are used in one order. start mounts a device, signs the
 * package, runs async tasks inline, builds the editor and waits for its first page; openMenu, pick
 * and newPage then replay MENU-key and click sequences on it. Pages load on another thread, so
 * showPage polls the main looper until currentHint holds a new page whose text is the editor's
 * own. The last test pauses the editor and expects a link-started editor to save the dirty page.
 */
package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;

/** The page skin menu, opened from the editor's left menu (MENU key, then "skin"). */
@RunWith(RobolectricTestRunner.class)
public class PageSkinMenuTest {

	@Test
	public void lineSpacingAndGridTypeChangeThePage() {
		TestDevice.mount("editor-device");
		TestDevice.signPackage();
		// Async tasks now run synchronously on the calling thread, so their work is done before
		// the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		note.findViewById(R.id.skin).performClick();

		SeekBar spacing = (SeekBar) note.findViewById(R.id.lineSpacingSeekbar);
		// Takes whichever of index 0 or 1 differs from the current one, so the change is real: a
		// current 0 gives 1, anything else gives 0.
		int index = AppSettings.currentHint.getLineSpacingIndex() == 0 ? 1 : 0;
		spacing.setProgress(index);
		// The stop-tracking callback is invoked by hand, as at the end of a drag; setProgress by
		// itself never calls it.
		shadowOf(spacing).getOnSeekBarChangeListener().onStopTrackingTouch(spacing);
		assertEquals(index, AppSettings.currentHint.getLineSpacingIndex());
		assertEquals(AppSettings.lineScales[index], note.editor.getLineSpacingMultiplier(), 0.001f);

		Spinner grid = (Spinner) note.findViewById(R.id.grid_type);
		// Style 2 unless the page already has 2, then 3. The spinner position passed is style - 1,
		// so position 1 stands for style 2.
		int style = AppSettings.currentHint.getLineStyle() == 2 ? 3 : 2;
		grid.getOnItemSelectedListener().onItemSelected(grid, null, style - 1, style - 1);
		assertEquals(style, AppSettings.currentHint.getLineStyle());
		assertTrue(AppSettings.currentHint.dirty);
	}

	/** The editor started from the launcher, its start tip closed. */
	private static FiiNote start() {
		TestDevice.mount("skin-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		showPage(note, null);
		if (note.tipHelper.isVisible())
			note.onBackPressed();
		return note;
	}

	/** Gives the loader thread time to hand a page other than previous to the editor. */
	private static void showPage(FiiNote note, String previous) {
		// Polls up to 200 rounds of 100 ms of main-looper time plus a 20 ms real sleep. On timeout
		// it returns without failing, leaving a wrong state to the caller's assertions.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// previous == null lets any loaded page pass. The editor must hold the very text
			// object of currentHint (identity, not equality), so a half-finished hand-over is not
			// taken as done.
			if (AppSettings.currentHint != null && !AppSettings.currentHint.storage.equals(previous)
					&& note.editor.getText() == AppSettings.currentHint.text)
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void openMenu(FiiNote note, int item) {
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		note.findViewById(item).performClick();
		// Idling runs the work the click posted before the caller looks up menu views.
		ShadowLooper.idleMainLooper();
	}

	/** Template menu: a new page from the template kept in folder dirName (null: the empty one). */
	private static void newPage(FiiNote note, String dirName) {
		openMenu(note, R.id.template);
		// The index found here is used as the spinner position, so the spinner is assumed to list
		// templates in the order getAllTemplates returns them.
		NoteHeader[] templates = TemplateManager.getInstance().getAllTemplates();
		int i = 0;
		// TextUtils.equals treats two nulls as equal, so dirName null picks the template whose
		// dirName is null. The loop has no bound and runs past the array if no template matches.
		while (!TextUtils.equals(templates[i].dirName, dirName))
			i++;
		((Spinner) note.findViewById(R.id.template_l)).setSelection(i);
		// The old storage lets showPage wait for a different page.
		String previous = AppSettings.currentHint.storage;
		note.findViewById(R.id.new_page).performClick();
		showPage(note, previous);
	}

	/** Skin menu, the colour button, a tap on palette slot 1-8 of the picker, back closes it. */
	private static void pick(FiiNote note, int button, int slot) {
		openMenu(note, R.id.skin);
		note.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup row = (ViewGroup) note.findViewById(R.id.color_view_container1);
		// Taps the centre of the chosen swatch: slot 4 is child 3, x is its left edge plus half
		// its width, and y is half the row's height.
		float x = row.getChildAt(slot - 1).getLeft() + row.getChildAt(slot - 1).getWidth() / 2f, y = row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time form a tap, not a drag.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		note.onBackPressed();
	}

	private static String label(FiiNote note, int button) {
		return ((Button) note.findViewById(button)).getText().toString();
	}

	@Test
	public void lineAndBackgroundColoursPickedShowOnThePage() {
		FiiNote note = start();
		newPage(note, null);
		// the buttons show, and the pickers open on, the theme's line colour and the white paper
		openMenu(note, R.id.skin);
		// The label is "# " plus the upper-case hex of the colour; an opaque colour gives eight
		// digits, for example "# FF000000".
		assertEquals("# " + Integer.toHexString(PaintPool.darkColor).toUpperCase(), label(note, R.id.grid_color));
		assertEquals("# FFFFFFFF", label(note, R.id.bg_color));

		pick(note, R.id.grid_color, 4);
		pick(note, R.id.bg_color, 6);

		// Slot 4 of the line picker yields 0xff8dc73f and slot 6 of the background picker
		// 0xfff26522; the text colour is expected to equal that background.
		assertEquals(0xff8dc73f, AppSettings.currentHint.getLineColorOr(0));
		assertEquals(0xfff26522, AppSettings.currentHint.getTextColor());
		assertEquals(0xfff26522, note.backgroundView.backgroundPainter.backgroundColor);
		assertFalse(AppSettings.currentHint.isDarkMode());
		openMenu(note, R.id.skin);
		assertEquals("# FF8DC73F", label(note, R.id.grid_color));
		assertEquals("# FFF26522", label(note, R.id.bg_color));
	}

	@Test
	public void aPageMadeFromATemplateShowsTheTemplatesColours() {
		FiiNote note = start();
		newPage(note, null);
		note.editor.getText().insert(0, "Every week: ");
		pick(note, R.id.grid_color, 4);
		pick(note, R.id.bg_color, 6);
		// the page with its content becomes a template, and a new page is made from it
		openMenu(note, R.id.template);
		note.findViewById(R.id.page2template).performClick();
		// The list entry at position 1 of the first dialog is taken; a naming dialog opens next
		// and is read as the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		AlertDialog named = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((TextView) named.findViewById(R.id.name)).setText("Weekly " + System.currentTimeMillis());
		named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The source page's storage is kept to prove the new page is a different file.
		String page = AppSettings.currentHint.storage;
		// The current page's templateName is passed as the folder to look for among the templates.
		newPage(note, AppSettings.currentHint.templateName);

		assertNotEquals(page, AppSettings.currentHint.storage);
		assertEquals(0xfff26522, note.backgroundView.backgroundPainter.backgroundColor);
		assertEquals(0xff8dc73f, AppSettings.currentHint.getLineColorOr(0));
		assertFalse(AppSettings.currentHint.isDarkMode());
	}

	@Test
	public void aDirtyPageIsSavedWhenALinkHandsTheEditorToTheBrowser() {
		FiiNote note = start();
		newPage(note, null);
		note.editor.getText().insert(0, "Written just now. ");
		NoteFile page = AppSettings.currentHint;
		assertTrue(page.textDirty && !page.isEmptyNote());
		// the widget's "browse" link is tapped on the home screen, so the editor has paused; the
		// editor the link starts releases its bitmaps and hands over
		new Instrumentation().callActivityOnPause(note);
		// A data URI with the fiinote_open scheme starts an editor that is expected to finish
		// itself during setup rather than show a page.
		Intent link = new Intent(RuntimeEnvironment.getApplication(), FiiNote.class).setData(Uri.parse("fiinote_open://1"));
		ActivityController<FiiNote> leaving = Robolectric.buildActivity(FiiNote.class, link).setup();
		assertTrue(leaving.get().isFinishing());
		// Once the leaving editor has been paused, stopped and destroyed, the NoteFile held from
		// before must no longer be text-dirty, meaning it was saved.
		leaving.pause().stop().destroy();
		assertFalse(page.textDirty);
	}
}
