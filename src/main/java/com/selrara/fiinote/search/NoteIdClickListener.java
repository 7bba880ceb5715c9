/*
 * On click, opens FindHelper's search dialog prefilled with the stored index, joined to the stored
 * text by an underscore when there is text.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class NoteIdClickListener
        implements View.OnClickListener {
    private final FiiNote note;
    private final int index;
    private final String text;

    NoteIdClickListener(final FiiNote note, final int index, final String text) {
        this.note = note;
        this.index = index;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        final FiiNote note = this.note;
        final int id = index;
        final String searchText = text;
        // Index 7 with text "abc" gives "7_abc"; a null text gives just "7".
        if (searchText != null) {
            FindHelper.showSearchDialog(note, new StringBuilder(String.valueOf(id)).append("_").append(searchText).toString());
        } else {
            FindHelper.showSearchDialog(note, new StringBuilder(String.valueOf(id)).toString());
        }
    }
}
