/*
 * Forwards any click on its view to togglePlayback of the AudioBar given at construction.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    final AudioBar target;

    ToolbarClickListener(AudioBar audioBar) {
        this.target = audioBar;
    }

    @Override
    public final void onClick(View v) {
        this.target.togglePlayback();
    }
}
