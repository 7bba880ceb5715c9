/*
 * Click handler that closes the top menu and passes the raw link text, including any '+' marker
 * suffix, to the note's openNoteLater.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class OpenNoteLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    OpenNoteLinkListener(final LinkSpan link, final FiiNote note) {
        this.link = link;
        this.note = note;
    }

    @Override
    public void onClick(final View v) {
        note.topMenu.dismissIfClosable();
        note.openNoteLater((String) link.text, true, true);
    }
}
