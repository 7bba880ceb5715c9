/*
 * Inserts a space, in place of any selection, each time the space key fires.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.PressCallback;

final class SpaceAction implements PressCallback {

    final WritePanel panel;

    SpaceAction(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onPressed() {
        panel.editor.textInput.replaceSelectionStyled(" ", false, true);
    }
}
