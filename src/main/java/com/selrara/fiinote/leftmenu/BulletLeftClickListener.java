/*
 * Inserts a dot bullet line above the cursor: it shows the keyboard, adds a one-character line
 * carrying a DotMarkerSpan, then hides the side panel content.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.DotMarkerSpan;

final class BulletLeftClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    BulletLeftClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        note.showKeyboardForMode();
        // The span sits on one object replacement character so the marker is attached to a
        // placeholder rather than typed text.
        note.editor.textInput.insertLineAbove(SpanUtils.createSpannedText("\ufffc",
                new DotMarkerSpan(0, null)), false);
        note.scrollLayout.hideContent(true);
    }
}
