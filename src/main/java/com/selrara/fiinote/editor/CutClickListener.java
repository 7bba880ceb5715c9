/*
 * Handles the pen popup's cut button: calls applyEditResult(false) on the shared activity, then
 * closes the popup.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class CutClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    CutClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        this.note.applyEditResult(false);
        this.popup.dismiss();
    }
}
