/*
 * On click, calls the top menu's hideIfCurrent with 0 and then locks the owning scroll view
 * through setLocked.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class HideMenuClickListener implements View.OnClickListener {

    final MenuScrollView scrollView;

    HideMenuClickListener(MenuScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View v) {
        scrollView.activity.topMenu.hideIfCurrent(0);
        scrollView.setLocked(true);
    }
}
