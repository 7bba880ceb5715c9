/*
 * Refreshes the undo and redo icons for every message it receives, whatever its code;
 * scheduleRefresh posts these with a 500 ms delay.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    final CalendarPagePresenter presenter;

    RefreshHandler(CalendarPagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        presenter.updateUndoRedoIcons();
    }

}
