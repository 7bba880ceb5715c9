/*
 * Click handler that clears top-menu slot 0 and, if toolHandler.flushPending reports true, sets
 * zoom to old over new page scale, then switches to mode 0.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ZoomResetClickListener implements View.OnClickListener {
    final Editor editor;

    ZoomResetClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.noteBase.topMenu.hideIfCurrent(0);
        if (AppSettings.currentHint != null) {
            float oldScale = AppSettings.currentHint.getScale(this.editor.noteBase.selectionEnd);
            if (this.editor.noteBase.toolHandler.flushPending()) {
                // For example, page scale 2.0 before and 1.0 after gives zoom 2.0, so zoom times
                // page scale, the factor drawing uses, stays 2.0.
                this.editor.zoom = oldScale / AppSettings.currentHint.getScale(this.editor.noteBase.selectionEnd);
                this.editor.noteBase.onModeChanged(0, true);
            }
        }
    }
}
