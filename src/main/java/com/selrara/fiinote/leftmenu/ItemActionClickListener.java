/*
 * Reacts to a click on a search-panel item. It always closes the panel and hides the content pane
 * of whichever known activity hosts it, then acts on the action code. Code 0 searches by the built
 * query, and code 2 turns the query into a link inserted over a stored text range. Any other code
 * applies the search link, and only in the note editor.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.search.FindHelper;
import com.selrara.fiinote.text.LinkSpan;

final class ItemActionClickListener implements OnClickListener {
	final SearchPanel menu;
	private final Activity activity;
	private final int action;
	private final CharSequence text;
	private final int start, end;

	ItemActionClickListener(SearchPanel menu, Activity activity, int action, CharSequence text, int start, int end) {
		this.menu = menu;
		this.activity = activity;
		this.action = action;
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public void onClick(View v) {
		SearchPanel.closeMenu(menu);
		if(activity instanceof FiiNote)
			((FiiNote)activity).scrollLayout.hideContent(true);
		else if(activity instanceof BrowserActivity)
			((BrowserActivity)activity).scrollFrame.hideContent(true);
		else if(activity instanceof CalendarActivity)
			((CalendarActivity)activity).pageView.hideContent(true);
		if(action == 0) {
			String query = menu.buildQuery();
			if(query != null) {
				if(activity instanceof BrowserActivity)
					((BrowserActivity)activity).findPageByName(query);
				else
					FindHelper.showSearchDialog(activity, query);
			}
		} else if(action == 2) {
			String query = menu.buildQuery();
			// For action 2 the stored text must be a FiiSpannableStringBuilder, or the cast
			// throws. The link built from it replaces the characters from start to end in the
			// editor input.
			if(query != null && activity instanceof FiiNote) {
				((FiiNote)activity).editor.textInput.replaceRange(LinkSpan.appendLink((FiiSpannableStringBuilder) text, query, 1, 6), start, end);
			}
		} else if(activity instanceof FiiNote) {
			SearchPanel.applySearchLink(menu);
		}
	}
}
