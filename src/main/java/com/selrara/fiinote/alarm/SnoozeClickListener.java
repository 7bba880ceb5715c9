/*
 * Snooze button handler: closes the alarm prompt and re-arms the alarm with the snooze length
 * already saved, without showing the list.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.DialogInterface;

final class SnoozeClickListener implements DialogInterface.OnClickListener {
	private final String alarmId;
	private final Activity activity;

	SnoozeClickListener(AlarmDialog owner, final Activity activity, String alarmId) {
		this.activity = activity;
		this.alarmId = alarmId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AlarmDialog.scheduleSnooze(activity, alarmId);
	}
}
