/*
 * Acts differently for each host activity. The editor shows the skin page in its slide-out area
 * and builds a PageSettingsMenu. The browser and the calendar call showContent with layout 0, and
 * then the browser creates a page while the calendar shows its calendar picker.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class SkinMenuClickListener implements View.OnClickListener {

	private final Activity activity;
	SkinMenuClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).scrollLayout.showContent(R.layout.nest_menu_skin_layout, false, true, null);
			new PageSettingsMenu((FiiNote)activity, false);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.showContent(0, false, false, null);
			((BrowserActivity)activity).createPage();
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.showContent(0, false, false, null);
			((CalendarActivity)activity).controller.showCalendarPicker();
		}
	}
}
