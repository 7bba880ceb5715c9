/*
 * Runs when the background menu opened by ShowSelectorClickListener is dismissed. It deselects the
 * invert button, applies settings and returns true.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ScrollChecker;

final class SelectorDismissCallback implements ScrollChecker {
    private final ShowSelectorClickListener parent;

    SelectorDismissCallback(ShowSelectorClickListener clickListener) {
        parent = clickListener;
    }

    @Override
    public boolean canScroll(View view, boolean value) {
        parent.owner.invertButton.setSelected(false);
        parent.owner.applySettings();
        return true;
    }
}
