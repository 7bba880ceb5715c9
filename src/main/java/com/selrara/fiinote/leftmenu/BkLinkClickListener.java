/*
 * Click handler for an insert-menu button that starts a picker through the note's menuHandler; the
 * result arrives later in an activity callback, and the panel reference is stored but never read.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class BkLinkClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    BkLinkClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // Code 28 must match the request code ActivityResultHandler.onActivityResult handles.
        note.menuHandler.launchPicker(28);
    }
}
