/*
 * Opens the second settings page in the host activity's slide-out area and builds a
 * PageLayoutPanel for it. The ScrollChecker given at construction is passed to showContent as its
 * callback.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;

final class SetMenu2ClickListener implements View.OnClickListener {

	private final Activity activity;
	private final ScrollChecker callback;

	SetMenu2ClickListener(PreferencesPanel preferencesPanel, Activity activity, ScrollChecker callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		if (activity instanceof FiiNote)
			((FiiNote)activity).scrollLayout.showContent(R.layout.nest_menu_set2_layout, false, true, callback);
		else if (activity instanceof BrowserActivity)
			((BrowserActivity)activity).scrollFrame.showContent(R.layout.nest_menu_set2_layout, false, true, callback);
		else if (activity instanceof CalendarActivity)
			((CalendarActivity)activity).pageView.showContent(R.layout.nest_menu_set2_layout, false, true, callback);
		
		// Created after showContent. The instance is not stored, so only its constructor's work
		// takes effect, and it is built even when the activity matches none of the three types.
		new PageLayoutPanel(activity);
	}
}
