/*
 * Steps YearView.scrollYear while a year cell is held. Message 1 adds a year, message 0 subtracts
 * one, and the popup shows the new value. Each message reposts itself after interval milliseconds
 * until cancelMessages removes both kinds.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

final class MonthStepHandler extends Handler {
    final YearView yearView;
    private int interval = 500;

    MonthStepHandler(YearView yearView) {
        this.yearView = yearView;
    }

    public final void resetInterval() {
        this.interval = 500;
    }

    public final void cancelMessages() {
        removeMessages(1);
        removeMessages(0);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            this.yearView.scrollYear++;
            this.yearView.popup.setMessage(new StringBuilder(String.valueOf(String.valueOf(this.yearView.scrollYear))).toString());
        } else if (msg.what == 0) {
            this.yearView.scrollYear--;
            this.yearView.popup.setMessage(new StringBuilder(String.valueOf(String.valueOf(this.yearView.scrollYear))).toString());
        }
        // Reposting the same what keeps the stepping going without any further touch input.
        sendMessageDelayed(obtainMessage(msg.what), (long) this.interval);
    }
}
