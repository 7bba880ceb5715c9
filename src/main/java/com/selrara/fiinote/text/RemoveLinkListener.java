/*
 * Click handler that restores the keyboard for the current mode, calls the editor's deleteLine2
 * with the link span, then closes the top menu.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class RemoveLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    RemoveLinkListener(final LinkSpan link, final FiiNote note) {
        this.link = link;
        this.note = note;
    }

    @Override
    public void onClick(final View v) {
        note.showKeyboardForMode();
        note.editor.textInput.deleteLine2(link);
        note.topMenu.dismissIfClosable();
    }
}
