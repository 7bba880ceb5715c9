/*
 * Unchecks the anchor image view whenever the popup closes, whether by an item click or by an
 * outside touch.
 */
package com.selrara.fiinote.editor.topmenu;

import android.widget.PopupWindow;

import com.selrara.fiinote.android.CheckableImageView;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PopupMenu owner;
    private final CheckableImageView anchor;

    PopupDismissListener(PopupMenu owner, CheckableImageView anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public final void onDismiss() {
        anchor.setChecked(false);
    }
}
