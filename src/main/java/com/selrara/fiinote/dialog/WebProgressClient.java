package com.selrara.fiinote.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selrara.fiinote.R;

/**
 * Shows page load progress in the browser dialog's title; for example, 42 becomes "42% ...". At
 * 100 the title returns to the insert label.
 */
final class WebProgressClient extends WebChromeClient {
	final WebBrowserDialog host;
	WebProgressClient(WebBrowserDialog host) {
		this.host = host;
	}
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		host.title.setText(new StringBuilder(String.valueOf(progress)).append("% ...").toString());
		if (progress == 100) host.title.setText(R.string.insert);
	}
}
