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
        // Links the selected text to a page picked in link mode.
        note.editor.textInput.stageLinkInsert();
    }
}
