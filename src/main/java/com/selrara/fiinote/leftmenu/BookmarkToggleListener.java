/*
 * Flips the bookmark filter of a SearchPanel on each click by reading the button's selected state
 * and passing its inverse to selectBookmark.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class BookmarkToggleListener implements View.OnClickListener {
    final SearchPanel panel;

    BookmarkToggleListener(SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public final void onClick(View v) {
        boolean select = !panel.bookmarkButton.isSelected();
        panel.selectBookmark(select);
    }
}
