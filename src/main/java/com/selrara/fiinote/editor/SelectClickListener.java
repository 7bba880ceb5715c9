/*
 * Handles the pen popup's select button, only when a document is loaded. If target 4 is already
 * active, it returns to inputType; otherwise it asks onModeChanged to enter 4. On success it may
 * prompt for a selection and shows a one-time help tip on FiiNote, and then the popup closes.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

final class SelectClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    SelectClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        if(AppSettings.currentHint != null) {
            this.note.topMenu.dismissIfClosable();
            this.note.promptBar.hideBar();

            if(this.note.activeTarget == 4) this.note.onModeChanged(this.note.inputType, false);
            else {
                // A refused switch shows a toast, chosen by whether the document has a background.
                // It then dims the select button and returns early, leaving the popup open.
                if(!this.note.onModeChanged(4, true)) {
                    this.note.showToast(AppSettings.currentHint.document.background == null ? R.string.prompt_no_select : R.string.prompt_no_select_pdf, Toast.LENGTH_LONG);
                    AppUtils.setEnabledAlpha(SelectClickListener.this.popup.selectButton, false);
                    return;
                }
                // When nothing is selected, the user is prompted to select all objects.
                if(!this.note.editor.drawManager.hasSelection()) this.note.promptSelectAllObjects();
                if(note instanceof FiiNote && AppSettings.load(note).helpSelect) {
                    AppSettings.setHelpSelect(false);
                    ((FiiNote)note).tipHelper.showResource(R.string.help_select, false);
                }
            }
            this.popup.dismiss();
        }
    }
}
