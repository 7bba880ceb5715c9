/*
 * Releases CallAlarm's shared wake lock 30 seconds after this thread starts, but only if no newer
 * releaser has replaced it; an interrupt just ends the wait early.
 */
package com.selrara.fiinote.alarm;

import android.util.Log;

final class WakeLockReleaser extends Thread {
	final CallAlarm alarm;

	WakeLockReleaser(CallAlarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void run() {
		try {
			sleep(30000);
		} catch (Throwable t) {
		}
		synchronized (CallAlarm.lock) {
			if (CallAlarm.wakeLockReleaser == this) {
				if (CallAlarm.wakeLock != null) {
					Log.d("FreeNote", "wake lock is released");
					CallAlarm.wakeLock.release();
					CallAlarm.wakeLock = null;
				}
			}
		}
	}
}
