/*
 * On click, runs FindHelper.search for the stored index and text with -1 and argument 1, reading
 * searchAllNotes at click time rather than at construction.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class NoteItemClickListener
        implements View.OnClickListener {
    private final FiiNote note;
    private final int index;
    private final String text;

    NoteItemClickListener(final FiiNote note, final int index, final String text) {
        this.note = note;
        this.index = index;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        FindHelper.search(note, -1, index, text, 1, FindHelper.searchAllNotes);
    }
}
