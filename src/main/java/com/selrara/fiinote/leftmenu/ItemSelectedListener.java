package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.NoteFile;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final FiiNote note;
    final PageSettingsMenu menu;

    ItemSelectedListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions start at 0 but line styles start at 1, so position 2 applies style
        // 3.
        NoteFile.applyLineStyle((FiiNoteBase) note, position + 1);
        // Every style change refreshes the template state.
        menu.updateTemplateState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
