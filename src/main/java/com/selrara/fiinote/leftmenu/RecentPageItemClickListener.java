/*
 * Opens the recent page tapped in the list built by RecentPagesView. It looks the item up by
 * position in the shared adapter and passes its label to the host as the page path. FiiNote hides
 * the menu content and opens the note later, BrowserActivity opens the path in the editor, and
 * CalendarActivity opens the note. Any other host ignores the tap.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.BrowserAdapter;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.editor.FiiNote;

final class RecentPageItemClickListener implements AdapterView.OnItemClickListener {
	final RecentPagesView recentPages;
	private final BrowserAdapter adapter;
	private final Activity activity;

	RecentPageItemClickListener(RecentPagesView cPagesView, BrowserAdapter adapter1, Activity activity1) {
		recentPages = cPagesView;
		adapter = adapter1;
		activity = activity1;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View v, int p, long id) {
		// The position maps straight into the adapter, since the list view uses this same adapter.
		BrowserItem item = adapter.getItemAt(p);
		if (activity instanceof FiiNote) {
			((FiiNote) activity).scrollLayout.hideContent(true);
			((FiiNote) activity).openNoteLater(item.label, true, true);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity) activity).openEditorWithPath(item.label);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity) activity).openNote(item.label);
		}
	}
}
