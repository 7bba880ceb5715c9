/*
 * Commits the current writing in the write area when the OK button is clicked.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;
import android.view.View.OnClickListener;

final class OkClickListener implements OnClickListener {

    final WritePanel panel;

    OkClickListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onClick(View v) {
        panel.writeArea.commitWriting();
    }
}
