/*
 * Runs the same four steps as GridRecentMenuTask, reached through a ScrollListView's browser: show
 * the recent-pages layout, construct RecentPagesView, call openContent(250), then invalidate.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.R;
import com.selrara.fiinote.leftmenu.RecentPagesView;

final class ListRecentMenuTask implements Runnable {
    final ScrollListView listView;

    ListRecentMenuTask(ScrollListView list) {
        this.listView = list;
    }

    @Override
    public final void run() {
        this.listView.browser.scrollFrame.showContent(R.layout.nest_menu_recent_layout, false, false, null);
        new RecentPagesView(this.listView.browser, true);
        this.listView.browser.scrollFrame.openContent(250);
        this.listView.browser.scrollFrame.invalidate();
    }
}
