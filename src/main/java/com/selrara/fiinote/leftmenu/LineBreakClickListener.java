/*
 * Inserts a line-style line above the cursor, with the style chosen by the tapped view's tag, and
 * then hides the panel.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.LineStyleSpan;

final class LineBreakClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    LineBreakClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a numeric string, or parseInt throws; InsertMenu2 sets tags 1, 3, 4 and
        // 5.
        int pos = Integer.parseInt((String) v.getTag());
        note.showKeyboardForMode();
        // This listener passes true where the other line inserts pass false.
        note.editor.textInput.insertLineAbove(SpanUtils.createSpannedText("\ufffc", new LineStyleSpan(pos)), true);
        note.scrollLayout.hideContent(true);
    }
}
