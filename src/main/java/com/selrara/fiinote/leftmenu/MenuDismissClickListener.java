/*
 * Closes the search panel and then hides the host activity's content pane, picked by activity
 * type: scrollLayout for the note editor, scrollFrame for the browser and pageView for the
 * calendar. Any other activity only gets the panel closed.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class MenuDismissClickListener implements OnClickListener {
	private final Activity activity;
	final SearchPanel menu;

	MenuDismissClickListener(SearchPanel menu, Activity activity) {
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SearchPanel.closeMenu(menu);
		if(activity instanceof FiiNote)
			((FiiNote)activity).scrollLayout.hideContent(true);
		else if(activity instanceof BrowserActivity)
			((BrowserActivity)activity).scrollFrame.hideContent(true);
		else if(activity instanceof CalendarActivity)
			((CalendarActivity)activity).pageView.hideContent(true);
	}
}
