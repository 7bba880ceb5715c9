/*
 * Handles the pen popup's copy button: calls applyEditResult(true) on the shared activity, then
 * closes the popup.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class CopyClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    CopyClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        this.note.applyEditResult(true);
        this.popup.dismiss();
    }
}
