package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class PlLinkClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    PlLinkClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // Inserts a contact picked in the contact picker app as a link.
        note.menuHandler.openDocumentPicker();
    }
}
