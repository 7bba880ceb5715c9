package com.selrara.fiinote.colorpicker;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPrefsTest {
	@Test
	public void recentColorMovesToFrontAndKeepsEverySlot() {
		ColorPrefs prefs = new ColorPrefs(RuntimeEnvironment.getApplication());
		// The defaults start with slot 8; picking slot 9 puts it first and keeps the 15 others.
		prefs.saveRecentColor(9);
		assertArrayEquals(new int[] { 9, 8, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16 },
				new ColorPrefs(RuntimeEnvironment.getApplication()).getRecentColors());
		// Picking a slot already listed moves it to the front without duplicating it.
		prefs.saveRecentColor(16);
		assertArrayEquals(new int[] { 16, 9, 8, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15 },
				prefs.getRecentColors());
	}
}
