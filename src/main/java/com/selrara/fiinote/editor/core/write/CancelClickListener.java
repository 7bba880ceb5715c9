/*
 * Discards the ink in the write area when the cancel button is clicked.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;
import android.view.View.OnClickListener;

final class CancelClickListener implements OnClickListener {

    final WritePanel panel;

    CancelClickListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onClick(View v) {
        panel.writeArea.reset();
    }
}
