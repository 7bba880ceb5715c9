/*
 * Opens a note at a stored position when clicked and passes along the stored text. Modes 0 and 1
 * open the last of the entries with the final flag false; every other mode opens the first entry
 * with the flag true.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteEntry;

final class NavigationClickListener
        implements View.OnClickListener {
    private final int mode;
    private final FiiNote note;
    private final NoteEntry[] entries;
    private final int position;
    private final String text;

    NavigationClickListener(final int mode, final FiiNote note, final NoteEntry[] entries, final int position, final String text) {
        this.mode = mode;
        this.note = note;
        this.entries = entries;
        this.position = position;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        if (mode == 1 || mode == 0) {
            // The entries array must not be empty, or this index lookup throws.
            note.openNoteAt(entries[entries.length - 1].fileName, position, text, false);
        } else {
            note.openNoteAt(entries[0].fileName, position, text, true);
        }
    }
}
