/*
 * Closes the host activity's slide-out content, then either opens the app's store page through a
 * market URI or calls ActivityResultHandler.launchKeyAction. The openMarket flag fixed at
 * construction decides which.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;

final class RateClickListener implements View.OnClickListener {

	private final Activity activity;
	private final boolean openMarket;

	RateClickListener(PreferencesPanel preferencesPanel, Activity activity, boolean openMarket) {
		this.activity = activity;
		this.openMarket = openMarket;
	}

	@Override
	public final void onClick(View v) {
		if (activity instanceof FiiNote) 
		{
			((FiiNote)activity).scrollLayout.hideContent(true);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.hideContent(true);
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.hideContent(true);
		}

		if (openMarket)
		{
			Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selrara.fiinote"));
			// Any exception from startActivity, for example ActivityNotFoundException when no app
			// handles the market URI, is caught and dropped, and the click then does nothing more.
			try{activity.startActivity(uri);}
			catch(Exception e){}
		}
		else
			ActivityResultHandler.launchKeyAction(activity, true);
	}
}
