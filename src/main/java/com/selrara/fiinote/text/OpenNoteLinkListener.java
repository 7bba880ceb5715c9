package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class OpenNoteLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    OpenNoteLinkListener(final LinkSpan link2, final FiiNote note2) {
        link = link2;
        note = note2;
    }

    /**
     * Dismisses the prompt, then passes the full link text, including any "+marker" suffix, to
     * openNoteLater.
     */
    @Override
    public void onClick(final View v) {
        note.topMenu.dismissIfClosable();
        note.openNoteLater((String) link.text, true, true);
    }
}
