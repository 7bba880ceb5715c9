/*
 * Click handler that closes the top menu and opens the search dialog for a link's query.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.search.FindHelper;

final class SearchLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;
    private final int level;
    private final String query;

    SearchLinkListener(final LinkSpan link,
                       final FiiNote note,
                       final int level,
                       final String query) {
        this.link = link;
        this.note = note;
        this.level = level;
        this.query = query;
    }

    @Override
    public final void onClick(final View v) {
        note.topMenu.dismissIfClosable();

        // A level-0 query that names a tag in the current note's store is searched with a "t"
        // prefix, so "work" becomes "twork". Otherwise the full link text, prefix included, is
        // passed on.
        if (level == 0 && query != null &&
                NoteManager.findStore(AppSettings.currentHint.noteId)
                        .containsNoteWithTag(query)) {
            FindHelper.showSearchDialog(note, "t" + query);
        } else {
            FindHelper.showSearchDialog(note, (String) link.text);
        }
    }
}
