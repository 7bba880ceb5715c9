package com.selrara.fiinote.editor;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    DeleteClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        this.note.hideKeyboard(true);
        this.popup.dismiss();
        // onKeyboardStateChanged(true) runs unless a text target is active (1, 2, or 5 with its
        // text area visible) and its selected text was deleted.
        if(!(this.note.activeTarget == 1 || this.note.activeTarget == 2 || (this.note.activeTarget == 5 && this.note.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE)) ||
                !this.note.editor.textInput.deleteSelection()) {
            this.note.onKeyboardStateChanged(true);
        }
    }
}
