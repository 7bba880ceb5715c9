/*
 * Hides the handwriting overlay when its close button is clicked.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;
import android.view.View.OnClickListener;

final class CloseClickListener implements OnClickListener {

    final WritePanel panel;

    CloseClickListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onClick(View v) {
        panel.hide();
    }
}
