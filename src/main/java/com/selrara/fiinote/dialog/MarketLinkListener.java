/*
 * Opens a store page when its dialog button is tapped, after first calling Dialogs.reset. Devices
 * with language zh and country CN get a web shop page; all others get a market details URI.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkListener implements DialogInterface.OnClickListener {
	private final Context context;
	MarketLinkListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		final Context context = this.context;
		Dialogs.reset();

		// Any failure reading the locale leaves zh false, so the market URI is used.
		boolean zh = false;
		try {
			zh = "zh".equals(context.getResources().getConfiguration().locale.getLanguage())
				&& "CN".equals(context.getResources().getConfiguration().locale.getCountry());
		} catch (Exception e) {}

		if (zh) {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example"));
			try {
				// Errors such as having no activity for the intent are swallowed without feedback.
				context.startActivity(i);
			} catch (Exception e) {
			}
		}
		else {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selrara.key.entercode"));
			try {
				context.startActivity(i);
			} catch (Exception e) {
			}	
		}
	}
}
