/*
 * Wraps a menu item's click listener so the popup closes after each item click. The wrapped
 * listener runs first, then owner.hide().
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class PopupItemClickListener implements View.OnClickListener {

    final PopupMenu owner;
    private final View.OnClickListener listener;

    PopupItemClickListener(final PopupMenu owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onClick(v);
        owner.hide();
    }
}
