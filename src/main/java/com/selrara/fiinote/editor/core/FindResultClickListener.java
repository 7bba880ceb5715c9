/*
 * Click handler that selects a stored search match in the given text and refreshes the caret; with
 * no match, it may prompt the user to select text.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.selrara.fiinote.R;

final class FindResultClickListener implements View.OnClickListener {
    private final Editable text;
    final CursorHandler host;
    private final FindResult match;

    FindResultClickListener(CursorHandler host, FindResult match, Editable text) {
        this.host = host;
        this.match = match;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        if (this.match != null) {
            try {
                Selection.setSelection(this.text, this.match.start, this.match.end);
                this.host.note.editor.cursorHandler.refresh(true, true);
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Without a match, the toast appears only if the editor has no selection.
        if (!this.host.note.editor.hasSelection()) {
            this.host.note.showToast(R.string.prompt_select_all_text, 1);
        }
    }
}
