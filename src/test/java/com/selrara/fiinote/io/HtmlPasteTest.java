/*
 * Puts an HTML clip on the clipboard, pastes it into an empty page of a fresh FiiNote editor
 * through undoHandler.paste, and checks the page's text and spans. It then converts the page back
 * with HtmlConverter.toHtml. The three tests cover entities and bold text, a link whose href holds
 * quotes and ampersands, and a character outside the basic plane, written as a surrogate pair.
 */
package com.selrara.fiinote.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.BoldStyleSpan;

/**
 * HTML from another app's clip is pasted into the page with its styles, and the page's text is
 * exported back as HTML with its line breaks, styles and escaped characters.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlPasteTest {
	/** Pastes another app's HTML clip into an empty page of a fresh editor. */
	private static FiiNote pasteHtml(String html) {
		// Each call mounts the same device, signs the package and runs AsyncTasks inline before
		// building a new editor.
		TestDevice.mount("html-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.onModeChanged(1, true);
		// Clearing the editor makes the pasted text everything the page holds, which the exact
		// text assert needs.
		note.editor.setText("");

		ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip's only MIME type is HTML, and the bold span that survives shows the paste read
		// it as HTML.
		clipboard.setPrimaryClip(new ClipData(new ClipDescription("web", new String[] { ClipDescription.MIMETYPE_TEXT_HTML }),
				new ClipData.Item(html)));
		note.undoHandler.paste();
		return note;
	}

	@Test
	public void pastedHtmlKeepsBoldAndExportsBackAsHtml() {
		FiiNote note = pasteHtml("Tom &amp; <b>Jerry</b> &lt;3");
		Spanned text = note.editor.getText();
		// The entities are decoded and the tags removed, leaving only the visible text.
		assertEquals("Tom & Jerry <3", text.toString());
		BoldStyleSpan[] bold = text.getSpans(0, text.length(), BoldStyleSpan.class);
		assertEquals(1, bold.length);
		// The single bold span covers exactly the word Jerry.
		assertEquals("Jerry", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());

		note.editor.getText().append("\nnext line");
		String html = HtmlConverter.toHtml(note.editor.getText());
		// The appended newline becomes a br plus a line break inside one paragraph, and & and <
		// are escaped again on export.
		assertTrue(html, html.contains("<p>Tom &amp; <b>Jerry</b> &lt;3<br>\n"));
		assertTrue(html, html.contains("next line</p>"));
	}

	@Test
	public void pastedLinkExportsWithItsAddressInsideTheAttribute() {
		FiiNote note = pasteHtml("<a href=\"http://example.com/?q=&quot;milk&quot;&amp;n=2\">Recipe</a>");
		String html = HtmlConverter.toHtml(note.editor.getText());
		// Inside the attribute, quotes come back as &quot; and the ampersand as &amp;.
		assertTrue(html, html.contains("<a href=\"http://example.com/?q=&quot;milk&quot;&amp;n=2\">"));
	}

	@Test
	public void textOutsideTheBasicPlaneExportsAsOneReferencePerCharacter() {
		TestDevice.mount("html-device");
		TestDevice.signPackage();
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.onModeChanged(1, true);
		note.editor.setText("Smile \uD83D\uDE00");
		String html = HtmlConverter.toHtml(note.editor.getText());
		// The export writes one reference for the whole code point, not one for each surrogate
		// half.
		assertTrue(html, html.contains("Smile &#128512;"));
	}
}
