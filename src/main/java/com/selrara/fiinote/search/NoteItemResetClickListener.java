/*
 * On click, rewinds FindHelper.matchOffset to previousOffset and then reruns FindHelper.search
 * with argument 2 for the stored index and text.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class NoteItemResetClickListener
        implements View.OnClickListener {
    private final FiiNote note;
    private final int index;
    private final String text;

    NoteItemResetClickListener(final FiiNote note, final int index, final String text) {
        this.note = note;
        this.index = index;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        // This must come before the search so that the search starts from the restored offset.
        FindHelper.matchOffset = FindHelper.previousOffset;
        FindHelper.search(note, -1, index, text, 2, FindHelper.searchAllNotes);
    }
}
