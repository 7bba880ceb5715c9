/*
 * Resets Dialogs state, then opens an app-store details page through a VIEW intent on a market
 * URI.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketClickListener2 implements DialogInterface.OnClickListener {
	
	private final Context context;
	
	MarketClickListener2(Context context) {		
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		Dialogs.reset();
		
		Intent localIntent = new Intent("android.intent.action.VIEW", Uri
				.parse("market://details?id=com.example.notes.key"));
		// startActivity throws when no activity handles the market scheme; the exception is
		// swallowed, so the click has no visible effect.
		try {
			context.startActivity(localIntent);
		} catch (Exception localException) {
		}
	}
}
