/*
 * Runs ScreenWakeController's timer messages. what 1 with arg1 1 reacquires the wake lock and
 * restarts its timeout, what 1 with any other arg1 releases it, and other messages are ignored.
 */
package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class WakeHandler extends Handler {
    final ScreenWakeController owner;

    WakeHandler(ScreenWakeController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 1) {
                    owner.acquireWakeLock();
                    return;
                }
                owner.releaseWakeLock();
                return;
            default:
        }
    }
}
