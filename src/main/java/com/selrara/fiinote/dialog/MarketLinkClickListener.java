/*
 * Cancels the dialog and opens a market link: the details page for the given app id, or a
 * publisher search when app is null. If the activity cannot start, for example because no app
 * handles the link, the exception is ignored.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkClickListener implements DialogInterface.OnClickListener {
	
	private final String app;
	private final Context c;

	MarketLinkClickListener(final String app, Context c) {
		this.app = app;
		this.c = c;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		
		final String url;
		if(app == null) {
			url = "market://search?q=pub:exampledev";
		} else {
			url = "market://details?id=" + app;
		}
		final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			c.startActivity(market);
		} catch (final Exception e) {
			
		}
	}
}
