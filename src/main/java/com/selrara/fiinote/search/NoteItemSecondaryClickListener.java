/*
 * On click, calls FindHelper.search with -1, the stored index and text, argument 2 and the current
 * searchAllNotes flag; matchOffset is left untouched.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class NoteItemSecondaryClickListener
        implements View.OnClickListener {
    private final FiiNote note;
    private final int index;
    private final String text;

    NoteItemSecondaryClickListener(final FiiNote note, final int index, final String text) {
        this.note = note;
        this.index = index;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        FindHelper.search(note, -1, index, text, 2, FindHelper.searchAllNotes);
    }
}
