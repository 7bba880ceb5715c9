/*
 * Runnable that puts the recent-pages menu layout into the grid view's browser scrollFrame, builds
 * a RecentPagesView on that browser, opens the content with 250 and redraws the frame.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.R;
import com.selrara.fiinote.leftmenu.RecentPagesView;

final class GridRecentMenuTask implements Runnable {
    final ScrollGridView gridView;

    GridRecentMenuTask(ScrollGridView grid) {
        this.gridView = grid;
    }

    @Override
    public final void run() {
        this.gridView.browser.scrollFrame.showContent(R.layout.nest_menu_recent_layout, false, false, null);
        new RecentPagesView(this.gridView.browser, true);
        this.gridView.browser.scrollFrame.openContent(250);
        this.gridView.browser.scrollFrame.invalidate();
    }
}
