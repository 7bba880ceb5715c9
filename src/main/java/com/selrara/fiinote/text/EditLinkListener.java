/*
 * Click handler that shows the www layout in the note's scroll panel. It then builds a
 * WebPagePopup on that panel from the link's current text and the link span itself.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.WebPagePopup;

final class EditLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    EditLinkListener(final LinkSpan link, final FiiNote note) {
        this.link = link;
        this.note = note;
    }

    @Override
    public final void onClick(final View v) {
        final View panel = note.scrollLayout.showContent(R.layout.www,
                true, true, note.scrollLayout.closeCallback);
        new WebPagePopup(note, panel, (String) link.text, null, link, true, 0, 0);
    }
}
