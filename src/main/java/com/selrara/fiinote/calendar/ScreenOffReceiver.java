package com.selrara.fiinote.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.io.AutoSaveHost;
import com.selrara.fiinote.io.AutoSaver;

/**
 * Registered for ACTION_SCREEN_OFF by the editor, the browser and the calendar. When the screen
 * goes off, an activity with an auto-saver drops its pending timed save and saves what is dirty
 * (the "screen off" auto-save choice relies on this).
 */
public final class ScreenOffReceiver extends BroadcastReceiver {
	final Activity activity;

	public ScreenOffReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && activity instanceof AutoSaveHost) {
			final AutoSaver autoSaver = ((AutoSaveHost) activity).getAutoSaver();
			if (autoSaver != null) {
				autoSaver.cancelPending();
				autoSaver.reset();
				autoSaver.saveIfDirty(false, true);
			}
		}
	}
}
