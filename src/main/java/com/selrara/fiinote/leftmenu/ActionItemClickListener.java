/*
 * Handles a press on a search-panel action, but only while no search is running. It closes the
 * panel, then either runs a name search suited to the host activity (mode 0) or applies the search
 * link (mode 1). Browser screens look the page up by name, the note editor searches its own page,
 * and any other activity opens the search dialog.
 */
package com.selrara.fiinote.leftmenu;

import static com.selrara.fiinote.search.FindHelper.parseLevel;
import static com.selrara.fiinote.search.FindHelper.search;
import static com.selrara.fiinote.search.FindHelper.stripPrefix;
import static com.selrara.fiinote.fileops.AppSettings.currentHint;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.search.FindHelper;

final class ActionItemClickListener implements ScrollChecker {
	private final Activity activity;
	private final int mode;

	final SearchPanel menu;

	ActionItemClickListener(SearchPanel menu, int mode, Activity activity) {
		this.menu = menu;
		this.mode = mode;
		this.activity = activity;
	}

	/**
	 * Always returns true, whether or not anything ran. The work happens only when
	 * menu.searchStarted is false, so a press during an ongoing search is ignored.
	 */
	@Override
	public boolean canScroll(View v, boolean pressed) {
		if(!menu.searchStarted) {
			SearchPanel.closeMenu(menu);
			if(mode == 0) {
				String query = menu.buildQuery();
				if(query != null)
					if(activity instanceof BrowserActivity)
						((BrowserActivity)activity).findPageByName(query);
					else if(activity instanceof FiiNote){
						// In FiiNote the search runs only when a page exists and is either
						// unencrypted or unlocked; otherwise the press just closes the menu.
						if(currentHint != null && (!currentHint.encrypted || currentHint.pendingSource != null)) {
							// The query's leading level is parsed into an index and then stripped,
							// so search receives the bare text together with that level.
							int index = parseLevel(query);
							query = stripPrefix(index, query);
							search((FiiNote)activity, 0, index, query, 0, false);
						}
					} else
						FindHelper.showSearchDialog(activity, query);
			} else if(mode == 1){
				SearchPanel.applySearchLink(menu);
			}
		}
		return true;
	}
}
