/*
 * Toggles the timed horizontal writing mode stored as AppSettings.horizTimeout, where 0 means off,
 * and keeps the clock button's selected state in step with the setting.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.fileops.AppSettings;

final class ClockClickListener implements OnClickListener {

    final WritePanel panel;

    ClockClickListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final void onClick(View v) {
        if (AppSettings.load(panel.activity).horizTimeout == 0) {
            // Turning the mode on stores 330 and opens a speed popup anchored at the clicked
            // button.
            panel.clockButton.setSelected(true);
            AppSettings.setHorizTimeout(330);
            new WriteSpeedPopup(panel.activity).showAt(v);
        } else {
            panel.clockButton.setSelected(false);
            AppSettings.setHorizTimeout(0);
        }
    }
}
