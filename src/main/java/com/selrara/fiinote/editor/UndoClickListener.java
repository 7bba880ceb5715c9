/*
 * Handles undo in the pen popup. It calls advance() and then hasState() on the selection
 * controller's write buffer when that controller is visible, otherwise on the tool handler.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class UndoClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    UndoClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        (note.editor.selectionController.isVisible() ? note.editor.selectionController.writeArea.writeBuffer : note.toolHandler).advance();
        boolean b = (note.editor.selectionController.isVisible() ? note.editor.selectionController.writeArea.writeBuffer : note.toolHandler).hasState();
        // The popup closes only when no further step remains and none was taken during this
        // showing. Otherwise both buttons are re-dimmed, and setting penChanged keeps later taps
        // from closing it.
        if(!b && !this.popup.penChanged) this.popup.dismiss();
        else {
            AppUtils.setEnabledAlpha(this.popup.undoButton, b);
            AppUtils.setEnabledAlpha(this.popup.redoButton, (note.editor.selectionController.isVisible() ? note.editor.selectionController.writeArea.writeBuffer : note.toolHandler).canGoBack());
            this.popup.textButton.setSelected(note.activeTarget == 5);
            this.popup.penChanged = true;
        }
    }
}
