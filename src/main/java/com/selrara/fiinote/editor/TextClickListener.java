/*
 * Toggles target 5 from the pen popup's text button. Leaving returns to inputType and, when that
 * lands on target 3, resets the toolbar menu's scroll position using the dark-mode flag. Entering
 * highlights the toolbar select button if present and shows a one-time help tip on FiiNote. The
 * popup always closes.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class TextClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    TextClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        this.note.topMenu.dismissIfClosable();
        this.note.promptBar.hideBar();

        if(this.note.activeTarget == 5) {
            this.note.onModeChanged(this.note.inputType, false);
            if(this.note.activeTarget == 3) this.note.toolbarMenu.setMenuScrollPosition(AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
        }
        else {
            this.note.onModeChanged(5, true);
            if(this.note.toolbarMenu.menuGroup.selectButton != null) this.note.toolbarMenu.menuGroup.selectButton.setSelected(true);
            if(note instanceof FiiNote && AppSettings.load(note).helpTextbox) {
                AppSettings.setHelpTextbox(false);
                ((FiiNote)note).tipHelper.showResource(R.string.help_textbox, false);
            }
        }
        this.popup.dismiss();
    }
}
