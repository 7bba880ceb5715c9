/*
 * Runs ShortcutCache and SymbolCache, two singletons, through a full cycle. Both are reset to
 * their defaults, changed, released and loaded again, then set back to their defaults. What can be
 * observed is whether each file exists under appDir and the SyncState stamps, which are zeroed
 * first. The reset at the start is needed because the singletons outlive a single test, and the
 * defaults snapshot must be taken from a clean state.
 */
package com.selrara.fiinote.fileops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.util.SparseBooleanArray;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.storage.SyncState;

/**
 * Quick phrases (shortcuts.txt) and symbols (symbols.txt) are kept in files that the next start
 * reads back; going back to the defaults removes the files, and each change is marked for sync.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPhrasesTest {
	@Test
	public void phrasesAndSymbolsAreStoredReadBackAndRemovedWhenDefault() {
		TestDevice.mount("phrases-device");
		Application app = RuntimeEnvironment.getApplication();
		NoteManager.prepare(app, true);
		// The file name is appended to appDir as text, so appDir is taken to end with a separator.
		File phrases = new File(AppSettings.load(app).appDir + "shortcuts.txt");
		File symbols = new File(AppSettings.load(app).appDir + "symbols.txt");
		ShortcutCache.getInstance().setText(app, null);
		SymbolCache.getInstance().setText(app, null);
		// The clone keeps the snapshot apart from the array that getLines returns, in case the
		// cache changes that array.
		String[] defaults = ShortcutCache.getInstance().getLines().clone();

		// The stamps are zeroed so that the later check for values above 0 shows the two changes
		// set them.
		SyncState.getInstance().bookmarksStamp = SyncState.getInstance().sharedFilesStamp = 0;
		ShortcutCache.getInstance().prepend(app, "Call Ann");
		assertTrue(phrases.exists());
		// The surrounding spaces are dropped: only the two characters come back on reload.
		SymbolCache.getInstance().setText(app, " \u2605\u2606 ");
		assertTrue(symbols.exists());
		assertTrue(SyncState.getInstance().bookmarksStamp > 0 && SyncState.getInstance().sharedFilesStamp > 0);

		// The next start reads both files.
		ShortcutCache.release();
		SymbolCache.release();
		// Both loads must report success; with && the symbol load runs only if the phrase load
		// returned true.
		assertTrue(ShortcutCache.load(app) && SymbolCache.load(app));
		List<String> expected = new ArrayList<String>();
		expected.add("Call Ann");
		// prepend places the new phrase ahead of every default line.
		expected.addAll(Arrays.asList(defaults));
		assertEquals(expected, Arrays.asList(ShortcutCache.getInstance().getLines()));
		assertArrayEquals("\u2605\u2606".toCharArray(), SymbolCache.getInstance().getChars());

		// Removing the added phrase leaves the defaults: the file goes.
		SparseBooleanArray checked = new SparseBooleanArray();
		checked.put(0, true);
		// Index 0 is the added phrase, so removing it leaves exactly the defaults and deletes the
		// file.
		ShortcutCache.getInstance().removeChecked(app, checked);
		assertFalse(phrases.exists());
		assertArrayEquals(defaults, ShortcutCache.getInstance().getLines());
		// Setting the symbols to AppSettings.symbolChars also counts as the default, so the file
		// is removed.
		SymbolCache.getInstance().setText(app, new String(AppSettings.symbolChars));
		assertFalse(symbols.exists());
	}
}
