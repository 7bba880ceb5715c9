package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class RemoveLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    RemoveLinkListener(final LinkSpan link2, final FiiNote note2) {
        link = link2;
        note = note2;
    }

    /**
     * Restores the keyboard mode before removing the link, and dismisses the prompt last.
     */
    @Override
    public void onClick(final View v) {
        note.showKeyboardForMode();
        note.editor.textInput.deleteLine2(link);
        note.topMenu.dismissIfClosable();
    }
}
