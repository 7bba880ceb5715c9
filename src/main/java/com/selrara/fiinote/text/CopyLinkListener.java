/*
 * Click handler that closes the top menu and copies the link span's text, as a plain string,
 * through the note's undo handler.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class CopyLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    CopyLinkListener(final LinkSpan link, final FiiNote note) {
        this.link = link;
        this.note = note;
    }

    @Override
    public final void onClick(final View v) {
        note.topMenu.dismissIfClosable();
        note.undoHandler.copyText(link.text.toString());
    }
}
