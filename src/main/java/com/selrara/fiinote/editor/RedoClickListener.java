/*
 * Handles redo in the pen popup. It calls back() and then canGoBack() on the selection
 * controller's write buffer when that controller is visible, otherwise on the tool handler.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class RedoClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    RedoClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        (note.editor.selectionController.isVisible() ? note.editor.selectionController.writeArea.writeBuffer : note.toolHandler).back();
        boolean b = (note.editor.selectionController.isVisible() ? note.editor.selectionController.writeArea.writeBuffer : note.toolHandler).canGoBack();
        // The popup closes only when no further step remains and none was taken during this
        // showing. Otherwise both buttons are re-dimmed, and setting penChanged keeps later taps
        // from closing it.
        if(!b && !this.popup.penChanged) this.popup.dismiss();
        else {
            AppUtils.setEnabledAlpha(this.popup.redoButton, b);
            AppUtils.setEnabledAlpha(this.popup.undoButton, (note.editor.selectionController.isVisible() ? note.editor.selectionController.writeArea.writeBuffer : note.toolHandler).hasState());
            this.popup.textButton.setSelected(note.activeTarget == 5);
            this.popup.penChanged = true;
        }
    }
}
