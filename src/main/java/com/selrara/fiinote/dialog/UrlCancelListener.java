/*
 * Cancel button of UrlDialog; in editing mode (no url) the dialog forces the soft keyboard open,
 * so the title view is used to hide it again.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.io.AppUtils;

final class UrlCancelListener implements DialogInterface.OnClickListener {

	final UrlDialog owner;
	
	private final String url;
	private final TextView view;
	
	UrlCancelListener(UrlDialog owner, String url, TextView view) {
		this.owner = owner;
		this.url = url;
		this.view = view;
	}
	
	public final void onClick(DialogInterface dialogInterface, int n) {
		if(url == null) {
			AppUtils.hideKeyboard(view);
		}
	}

}
