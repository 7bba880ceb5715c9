/*
 * When the write-speed popup closes, by any means, it asks the note's key navigator to schedule
 * auto-play.
 */
package com.selrara.fiinote.editor.core;

import android.widget.PopupWindow;

import com.selrara.fiinote.editor.FiiNoteBase;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final FiiNoteBase note;
    final WriteSpeedPopup popup;

    PopupDismissListener(WriteSpeedPopup popup, FiiNoteBase note) {
        this.popup = popup;
        this.note = note;
    }

    @Override
    public final void onDismiss() {
        this.note.editor.keyNavigator.scheduleAutoPlay();
    }
}
