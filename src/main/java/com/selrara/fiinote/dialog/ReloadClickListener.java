/*
 * Click listener for the browser dialog's title-bar button; it reloads the page shown in the given
 * WebView.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.webkit.WebView;

final class ReloadClickListener implements View.OnClickListener {
	final WebBrowserDialog host;
	private final WebView webView;
	ReloadClickListener(WebBrowserDialog host, WebView webView) {
		this.host = host;
		this.webView = webView;
	}
	@Override
	public final void onClick(View v) {
		webView.reload();
	}
}
