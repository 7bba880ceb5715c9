/*
 * Closes the host activity's slide-out content, then calls AccountLoginDialog.show5 with 0 as the
 * second argument. The dialog opens for any activity, including types that skip the hide.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dialog.AccountLoginDialog;
import com.selrara.fiinote.editor.FiiNote;

final class ToolClickListener implements View.OnClickListener {

	private final Activity activity;
	ToolClickListener(PreferencesPanel preferencesPanel, Activity activity) {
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
		
		AccountLoginDialog.show5(activity, 0);
	}
}
