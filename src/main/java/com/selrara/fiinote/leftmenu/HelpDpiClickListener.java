/*
 * Shows the help_dpi text through the help helper of whichever known activity hosts the menu, and
 * each activity keeps that helper under a different field. Any other activity type gets no
 * response. Unlike the sibling listeners, this one does not hide the slide-out content.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class HelpDpiClickListener implements View.OnClickListener {

	private final Activity activity;

	HelpDpiClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).tipHelper.showResource(R.string.help_dpi, true);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).drawerHelper.showResource(R.string.help_dpi, true);
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).contextMenuHelper.showResource(R.string.help_dpi, true);
		}
	}
}
