/*
 * Handles the first recent-colour swatch. It reads slot 0 of the recent list and resolves slots up
 * to 8 through PaintPool.resolveColor, using higher slots directly. It passes the tapped view to
 * PenPopup.applyColor, then closes the popup.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.PaintPool;

final class PenColor1ClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    PenColor1ClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        int slot = note.colorPicker.getRecentColors()[0];
        PenPopup.applyColor(this.popup, v, slot, slot <= 8 ? PaintPool.resolveColor(note.colorPicker.getColor(slot)) : note.colorPicker.getColor(slot));
        this.popup.dismiss();
    }
}
