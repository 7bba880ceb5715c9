/*
 * On click, opens the search layout in the note's scroll layout with its close callback. It then
 * attaches a new SearchPanel to the shown view, seeded with the stored text and zero or null for
 * the remaining arguments.
 */
package com.selrara.fiinote.search;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SearchPanel;

final class SearchMenuClickListener
        implements View.OnClickListener {
    private final FiiNote note;
    private final String text;

    SearchMenuClickListener(final FiiNote note, final String text) {
        this.note = note;
        this.text = text;
    }

    @Override
    public final void onClick(final View v) {
        final View contentView = note.scrollLayout.showContent(R.layout.search, true, true, note.scrollLayout.closeCallback);
        new SearchPanel(note, contentView, 0, null, 0, 0, text);
    }
}
