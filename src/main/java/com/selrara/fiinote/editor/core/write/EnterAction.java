/*
 * Inserts a line break, in place of any selection, each time the enter key fires.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.PressCallback;

final class EnterAction implements PressCallback {

    final WritePanel panel;

    EnterAction(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onPressed() {
        panel.editor.textInput.replaceSelectionStyled("\n", false, true);
    }
}
