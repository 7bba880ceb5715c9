/*
 * Shows the charset picker on UTF-8 bytes that mix a CRLF, a lone CR and a non-ASCII letter. It
 * checks that the demo preview turns both line ends into \n and decodes é intact from its two-byte
 * form.
 */
package com.selrara.fiinote.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.selrara.fiinote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CharsetPickerDialogTest {
	@Test
	public void previewDecodesInTheChosenCharsetWithLineEndsNormalised() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The bytes are encoded as UTF-8 and "utf-8" is passed as the chosen charset, so decoding
		// must reproduce the text exactly.
		new CharsetPickerDialog(activity, "a\r\nb\rc\u00e9!".getBytes("UTF-8"), "utf-8", null).show();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// All of the short content is decoded, so nothing is dropped and no "..." is added.
		assertEquals("a\nb\nc\u00e9!", ((TextView) shown.findViewById(R.id.demo)).getText().toString());
	}
}
