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
        // Adapter positions start at 0 but indent levels start at 1, so position 2 applies indent
        // 3.
        NoteFile.applyIndent((FiiNoteBase) note, position + 1);
        // Every indent change refreshes the template state.
        menu.updateTemplateState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
