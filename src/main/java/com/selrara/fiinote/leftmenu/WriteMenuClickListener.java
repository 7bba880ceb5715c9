/*
 * Shows the write settings page in the host activity's slide-out area, with the constructor's
 * ScrollChecker as the callback, and then builds a SettingsPanel for it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;

final class WriteMenuClickListener implements View.OnClickListener {

	private final ScrollChecker callback;
	private final Activity activity;
	WriteMenuClickListener(PreferencesPanel preferencesPanel, Activity activity, ScrollChecker callback) {
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).scrollLayout.showContent(R.layout.nest_menu_write_layout, false, true, callback);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.showContent(R.layout.nest_menu_write_layout, false, true, callback);
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.showContent(R.layout.nest_menu_write_layout, false, true, callback);
		}
		
		// Created after showContent and not stored. It is built even when the activity matches
		// none of the three types, in which case no page was shown.
		new SettingsPanel(activity);
	}
}
