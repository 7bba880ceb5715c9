/*
 * Handles the pen popup's paste button: calls paste on the activity's undo handler, then closes
 * the popup.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class PasteClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    PasteClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        this.note.undoHandler.paste();
        this.popup.dismiss();
    }
}
