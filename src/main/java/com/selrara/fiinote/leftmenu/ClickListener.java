/*
 * Closes the slide-out content of whichever of the three known activities hosts the menu, then
 * calls SyncThread.showProcessing for that activity. The hide comes first. An activity of any
 * other type skips the hide and goes straight to the sync call.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.transfer.SyncThread;

final class ClickListener implements View.OnClickListener {
	private final Activity activity;
	ClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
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
		
		SyncThread.showProcessing(activity);
	}
}
