/*
 * Checks that app code finds its strings, arrays and drawables through Robolectric's resources:
 * the remaining-time text, the date formats picked by a settings index, and the icon bitmaps.
 */
package com.selrara.fiinote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.editor.LocaleChanged;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.IconCache;

/** The app's own code reads its resources from the apk that aapt builds at R.java's ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void formatStringFillsItsPlaceholders() {
		// 3725 s: 1 hour and 2 minutes into the hours-and-minutes format.
		assertEquals("in 1 hours 2 minutes", AlarmScheduler.formatRemaining(context, 3725000L, false).toString());
		// 5000 ms is under a minute, so only the seconds placeholder is filled.
		assertEquals("in 5 seconds", AlarmScheduler.formatRemaining(context, 5000L, false).toString());
	}

	@Test
	public void dateFormatComesFromTheArrayAtTheSettingsIndex() {
		AppSettings settings = AppSettings.load(context);
		// Index 2 picks the third entry of the date-format array.
		settings.dateFormatIndex = 2;
		// The formats are static fields, so the locale-change receiver is run to rebuild them from
		// the index just set.
		new LocaleChanged().onReceive(context, new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals("yyyy/MM/dd", AppSettings.dateFormat.toPattern());
		// The date-and-time pattern is the date pattern followed by hours and minutes.
		assertEquals("yyyy/MM/dd HH:mm", AppSettings.dateTimeFormat.toPattern());
	}

	@Test
	public void iconsDecodeFromDrawables() {
		IconCache icons = IconCache.getInstance(context);
		// Ids 1 to 16 inclusive, sixteen icons, must each decode to a bitmap.
		for (int id = 1; id <= 16; id++)
			assertNotNull("icon " + id, icons.getBitmap(id));
	}
}
