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
        // When off, the page width follows the selection end. When on, the zoom is kept from
        // calcZoomPercent and the page width resets to 0 (unlimited).
        if (!menu.unlimitCanvasIcon.isSelected()) {
            AppSettings.currentHint.setPageWidth(note.selectionEnd);
        } else {
            AppSettings.currentHint.setZoom(AppSettings.currentHint.calcZoomPercent(note.selectionEnd));
            AppSettings.currentHint.setPageWidth(0);
        }
    }
}
