package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.text.Spanned;
import android.widget.EditText;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.LinkSpan;

/**
 * The web-link panel (R.layout.www) turning selected page text into a link.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {
	@Test
	public void selectedTextBecomesAWebLinkOnOk() {
		TestDevice.mount("weblink-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.onModeChanged(1, true);
		note.editor.setText("see example.org now");
		note.editor.setSelection(4, 15);
		note.editor.textInput.showLinkDialog();
		EditText address = (EditText) note.findViewById(R.id.text);
		assertEquals("example.org", address.getText().toString());
		note.findViewById(R.id.http).performClick();
		assertEquals("http://example.org", address.getText().toString());
		note.findViewById(R.id.ok).performClick();
		Spanned text = note.editor.getText();
		LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://example.org", links[0].text);
		assertEquals(4, text.getSpanStart(links[0]));
	}
}
