/*
 * Handles the delayed message that AlarmService posts once the ring length has passed. It leaves
 * foreground, cancels vibration, resets the player and stops the service, taking the same steps as
 * AlarmBinder.stop.
 */
package com.selrara.fiinote.alarm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoStopHandler extends Handler {
	final AlarmService service;

	AutoStopHandler(AlarmService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.d("FreeNote", "auto stopped");
		if (this.service.notification != null) {
			this.service.stopForeground(true);
			this.service.notification = null;
		}
		this.service.vibrator.cancel();
		if (this.service.player != null) {
			this.service.player.reset();
		}
		try {
			this.service.stopSelf();
		} catch (Exception e) {
		}
	}
}
