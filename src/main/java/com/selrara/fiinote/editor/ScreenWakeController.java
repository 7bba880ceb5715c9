/*
 * Keeps the screen awake according to AppSettings.powerTime. applySettings drops any held lock
 * first. The value 1500000 sets the window's keep-screen-on flag. Any other positive value takes a
 * bright wake lock and posts message 1, which releases it after powerTime milliseconds. Zero or
 * less uses neither. resetIdleTimer does nothing without a power manager; otherwise it replaces
 * that message with one that reacquires the lock after a second and restarts the timeout.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import com.selrara.fiinote.fileops.AppSettings;

public final class ScreenWakeController {
    private final FiiNoteBase note;
    private final Handler handler = new WakeHandler(this);
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    protected ScreenWakeController(FiiNoteBase note) {
        this.note = note;
    }

    public final void applySettings() {
        releaseWakeLock();
        if (AppSettings.load(null).powerTime == 1500000) {
            note.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            powerManager = null;
            return;
        }
        note.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppSettings.load(null).powerTime > 0) {
            powerManager = (PowerManager) note.getSystemService(Context.POWER_SERVICE);
            acquireWakeLock();
        }
        else {
            powerManager = null;
        }
    }

    public final void resetIdleTimer() {
        if (powerManager == null) return;
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1, 1, 0), 1000);
    }

    public final void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FiiNote");
            // The lock is not reference counted, so one release frees it however many acquires
            // came before.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        handler.sendMessageDelayed(handler.obtainMessage(1, 0, 0), AppSettings.load(null).powerTime);
    }

    public final void releaseWakeLock() {
        if (powerManager == null) return;
        handler.removeMessages(1);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
