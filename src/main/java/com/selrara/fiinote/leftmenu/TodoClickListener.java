/*
 * Inserts a checkbox line above the cursor: it shows the keyboard, adds a one-character line
 * carrying a CheckboxSpan, then hides the side panel content.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;

final class TodoClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    TodoClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        note.showKeyboardForMode();
        // As with the bullet items, the span sits on one object replacement character, and false
        // is passed where the line-break insert passes true.
        note.editor.textInput.insertLineAbove(SpanUtils.createSpannedText("\ufffc", new CheckboxSpan(0, null)), false);
        note.scrollLayout.hideContent(true);
    }
}
