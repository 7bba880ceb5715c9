/*
 * Redraws YearView for messages 0 and 2. onDraw's slide posts message 0 every 25 ms, so each
 * redraw advances one frame.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

final class YearViewHandler extends Handler {
    final YearView yearView;

    YearViewHandler(YearView yearView) {
        this.yearView = yearView;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0 || msg.what == 2) {
            this.yearView.invalidate();
        }
    }
}
