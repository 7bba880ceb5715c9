package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class SelectToggleListener implements View.OnClickListener {

    private final FiiNote note;
    final PageSettingsMenu menu;

    SelectToggleListener(PageSettingsMenu menu,FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // The selected state is flipped before it is read.
        menu.unlimitCanvasIcon.setSelected(!menu.unlimitCanvasIcon.isSelected());
        // When off, the cursor follows the selection end. When on, the range end comes from
        // getRangeStart and the cursor resets to 0.
        if (!menu.unlimitCanvasIcon.isSelected()) {
            AppSettings.currentHint.setCursor(note.selectionEnd);
        } else {
            AppSettings.currentHint.setRangeEnd(AppSettings.currentHint.getRangeStart(note.selectionEnd));
            AppSettings.currentHint.setCursor(0);
        }
    }
}
