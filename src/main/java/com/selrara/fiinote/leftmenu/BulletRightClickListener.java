/*
 * Inserts a numbered list line above the cursor: it shows the keyboard, adds a one-character line
 * carrying a NumberedListSpan, then hides the side panel content.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.NumberedListSpan;

final class BulletRightClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    BulletRightClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        note.showKeyboardForMode();
        // The span reads the global AppSettings.alignFlagA at click time, so it takes whatever
        // value that setting holds at that moment.
        note.editor.textInput.insertLineAbove(SpanUtils.createSpannedText("\ufffc",
                new NumberedListSpan(1, 1, AppSettings.alignFlagA, 0, null)), false);
        note.scrollLayout.hideContent(true);
    }
}
