/*
 * Builds an in-app browser dialog around a WebView. The custom title shows load progress through
 * WebProgressClient, and a title-bar button reloads the page. The positive button goes to
 * WebCaptureClickListener, and a neutral button is added only for the FiiNote editor. The dialog
 * is created in the constructor and shown later by show.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;

public final class WebBrowserDialog {
	TextView title;
	private AlertDialog dialog;

	public WebBrowserDialog(Context context, String url) {
		View titleView = ViewInflater.inflate3(context, R.layout.dlg_move_to_title);
		title = (TextView) titleView.findViewById(R.id.title);
		title.setText(R.string.insert);

		((Button) titleView.findViewById(R.id.right_btn)).setText(R.string.reload);

		WebView browser = new WebView(context);
		WebSettings settings = browser.getSettings();
		// Passwords and form data are not saved.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		settings.setJavaScriptEnabled(true);

		// sets whether the WebView should
		// support zooming using its on-screen zoom controls and gestures.
		settings.setSupportZoom(true);

		// A wide viewport lets pages use their own viewport width.
		settings.setUseWideViewPort(true);
		// available in 3.0+
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			settings.setDisplayZoomControls(true);
		settings.setBuiltInZoomControls(true);
		// The app cache is switched off where the version check allows it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1)
			settings.setAppCacheEnabled(false);

		browser.setWebChromeClient(new WebProgressClient(this));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		browser.setWebViewClient(new WebViewClient());
		browser.loadUrl(url);
		((Button) titleView.findViewById(R.id.right_btn)).setOnClickListener(new ReloadClickListener(this, browser));

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setCustomTitle(titleView)
			.setView(browser)
			.setCancelable(true)
			.setPositiveButton(R.string.snapshot, new WebCaptureClickListener(this, browser, context, url))
			.setOnCancelListener(new EmptyCancelListener(this))
			.setNegativeButton(android.R.string.cancel, new CancelClickListener3(this));

		// The neutral button needs a FiiNote context; other activities get only two buttons.
		if (context instanceof com.selrara.fiinote.editor.FiiNote) {
			builder.setNeutralButton(R.string.url, new SetTitleClickListener(this, browser, url, context));
		}

		dialog = builder.create();
	}

	public final void show() {
		dialog.show();
	}
}
