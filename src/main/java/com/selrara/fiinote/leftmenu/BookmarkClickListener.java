/*
 * Inserts a bookmark-style line above the cursor: it shows the keyboard, adds a one-character line
 * carrying a FontStyleSpan, then hides the side panel content.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.FontStyleSpan;

final class BookmarkClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    BookmarkClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        note.showKeyboardForMode();
        note.editor.textInput.insertLineAbove(SpanUtils.createSpannedText("\ufffc",
                new FontStyleSpan(0, null)), false);
        note.scrollLayout.hideContent(true);
    }
}
