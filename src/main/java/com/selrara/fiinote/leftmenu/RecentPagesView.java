/*
 * Fills the host's recent pages list with items from the app settings, passing showMore to
 * getRecentPageItems, and attaches a click listener that shares the same adapter.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.widget.ListView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BrowserAdapter;
import com.selrara.fiinote.fileops.AppSettings;

public final class RecentPagesView {
	public RecentPagesView(final Activity activity,boolean showMore) {
		ListView lv = (ListView) activity.findViewById(R.id.recent_pages);

		final BrowserAdapter adp = new BrowserAdapter(activity, AppSettings.load(activity).getRecentPageItems(showMore));
		lv.setAdapter(adp);
		lv.setOnItemClickListener(new RecentPageItemClickListener(this, adp, activity));
	}
}
