/*
 * Deletes one character before the cursor each time the delete key fires.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.PressCallback;

final class DeleteAction implements PressCallback {

    final WritePanel panel;

    DeleteAction(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onPressed() {
        panel.editor.textInput.deleteBackward(1);
    }
}
