/*
 * Flips palm rejection and stores it in the settings. It then clears the editor's drawSuspended
 * flag, redraws the editor and refreshes the toolbar spacing.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.fileops.AppSettings;

final class PalmClickListener implements OnClickListener {

    final WritePanel panel;

    PalmClickListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onClick(View v) {
        panel.palmButton.setSelected(!panel.palmButton.isSelected());
        AppSettings.setPalmRejected(panel.palmButton.isSelected());

        panel.activity.editor.drawSuspended = false;
        panel.activity.editor.invalidate();
        panel.activity.toolbarMenu.menuGroup.updateSpacing();
    }
}
