/*
 * Stop button handler: closes the prompt, calls AlarmScheduler.dismissAlarm, then calls
 * notifyIfNoneEnabled on the scheduler instance.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.fileops.AlarmScheduler;

final class StopClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	StopClickListener(AlarmDialog owner, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.dismiss();				
		// Unlike the snooze path, no new broadcast is set here.
		AlarmScheduler.dismissAlarm(activity);
		AlarmScheduler.getInstance().notifyIfNoneEnabled(activity);
	}
}
