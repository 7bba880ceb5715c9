/*
 * On click, sets the editor's editing flag and calls the top menu's hideIfCurrent with 2.
 * ClearSelectionClickListener clears the same flag.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class EnableSelectionClickListener implements View.OnClickListener {

    final MenuScrollView scrollView;

    EnableSelectionClickListener(MenuScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View v) {
        scrollView.activity.editor.editing = true;
        scrollView.activity.topMenu.hideIfCurrent(2);
    }
}
