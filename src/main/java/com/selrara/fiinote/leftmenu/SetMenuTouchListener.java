/*
 * A ScrollChecker that, when asked, puts the main settings page back in the host activity's
 * slide-out area and builds a new PreferencesPanel for it. It returns false for every call,
 * whatever the view or direction.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;

final class SetMenuTouchListener implements ScrollChecker {
	private final Activity activity;
	SetMenuTouchListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean canScroll(View view, boolean left)
	{
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).scrollLayout.showContent(R.layout.nest_menu_set_layout, false, true, null);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.showContent(R.layout.nest_menu_set_layout, false, true, null);
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.showContent(R.layout.nest_menu_set_layout, false, true, null);
		}
		new PreferencesPanel(activity);
		
		// Returning false refuses the scroll. The page switch above is a side effect of the check
		// itself.
		return false;
	}
}
