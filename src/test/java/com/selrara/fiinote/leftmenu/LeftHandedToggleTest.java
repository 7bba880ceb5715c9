/*
 * Checks, through the real browser activity under Robolectric, that the left-handed toggle in the
 * settings panel writes the stored flag and swaps which side's menu dots the browser shows. A test
 * device is mounted and the note manager prepared before the activity is built, then the panel is
 * reached by the MENU key and a click. The flag's starting value is unknown, so every assertion is
 * written relative to the value read before the first click.
 */
package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

/** The preferences panel reached from the browser's left menu (MENU key, then "setting"). */
@RunWith(RobolectricTestRunner.class)
public class LeftHandedToggleTest {

	@Test
	public void leftHandedToggleIsStoredAndMovesTheBrowsersMenuDots() {
		TestDevice.mount("browser-device");
		NoteManager.prepare(RuntimeEnvironment.getApplication(), true);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).setup().get();
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		browser.findViewById(R.id.setting).performClick();

		// The flag is read first so the test holds from either state. For example, before = false
		// means the click must store true and select the toggle, hide left_dots and show
		// right_dots.
		boolean before = AppSettings.load(null).leftHand;
		browser.findViewById(R.id.set_left_handed_txt).performClick();
		assertEquals(!before, AppSettings.load(null).leftHand);
		assertEquals(!before, browser.findViewById(R.id.set_left_handed).isSelected());
		assertEquals(before ? View.VISIBLE : View.INVISIBLE, browser.findViewById(R.id.left_dots).getVisibility());
		// The dots sit on the side opposite the chosen hand: the left dots are visible only while
		// leftHand is false.
		assertEquals(before ? View.INVISIBLE : View.VISIBLE, browser.findViewById(R.id.right_dots).getVisibility());
		// the rebuilt panel's toggle flips it back
		browser.findViewById(R.id.set_left_handed).performClick();
		assertEquals(before, AppSettings.load(null).leftHand);
	}
}
