/*
 * Replaces the scroll layout's content with nest_menu_child_insert_layout and then constructs an
 * InsertMenu on the note; the new object is not kept here.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class MoreLinkClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    MoreLinkClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        note.scrollLayout.showContent(R.layout.nest_menu_child_insert_layout, false, true, null);
        new InsertMenu(note);
    }
}
