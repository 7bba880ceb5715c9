/*
 * Inserts a link to the page shown in the web view into the editor; the link text is the page
 * title, or the URL when the title is null.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.LinkSpan;

final class SetTitleClickListener implements DialogInterface.OnClickListener {
	
	final WebBrowserDialog owner;
	
	private final String _url;
	private final Context c;
	private final WebView view;
	
	SetTitleClickListener(final WebBrowserDialog o, WebView view, String url, Context c) {
		owner = o;
		_url = url;
		this.c = c;
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String title = view.getTitle();
        String t;
        if(title == null) {
        	t = _url;
        } else {
        	t = title;
        }
        
    	// Runs only when AppSettings.currentHint is set; the context must then be a FiiNote, and
    	// the link text takes the place of the current selection.
    	if(AppSettings.currentHint != null) {
    		((FiiNote)c).showKeyboardForMode();
    		((FiiNote)c).editor.textInput.replaceSelectionStyled(LinkSpan.appendLink(new FiiSpannableStringBuilder(t), _url, 3, 7), true, false);
		}
	}
}
