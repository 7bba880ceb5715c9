/*
 * Click handler that shows the search layout in the note's scroll panel. It then builds a
 * SearchPanel on that panel, handing over this link span.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SearchPanel;

final class SearchEditLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    SearchEditLinkListener(final LinkSpan link, final FiiNote note) {
        this.link = link;
        this.note = note;
    }

    @Override
    public final void onClick(final View v) {
        final View panel = note.scrollLayout.showContent(R.layout.search,
                true, true, note.scrollLayout.closeCallback);
        new SearchPanel(note, panel, 1, link, 0, 0, null);
    }
}
