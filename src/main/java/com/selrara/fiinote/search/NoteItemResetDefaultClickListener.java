/*
 * On click, puts FindHelper.matchOffset back to previousOffset and then calls FindHelper.search
 * with argument 1 for the stored index and text, honouring searchAllNotes.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class NoteItemResetDefaultClickListener
        implements View.OnClickListener {
    private final FiiNote note;
    private final int index;
    private final String text;

    NoteItemResetDefaultClickListener(final FiiNote note, final int index, final String text) {
        this.note = note;
        this.index = index;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        // The offset is restored first so the search reads the earlier value.
        FindHelper.matchOffset = FindHelper.previousOffset;
        FindHelper.search(note, -1, index, text, 1, FindHelper.searchAllNotes);
    }
}
