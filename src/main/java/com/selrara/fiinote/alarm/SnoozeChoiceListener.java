/*
 * Applies an entry picked from the snooze list: stores the new snooze length in AppSettings, then
 * arms the snooze.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.fileops.AppSettings;

final class SnoozeChoiceListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final String alarmId;

	SnoozeChoiceListener(SnoozeOptionsListener owner, final Activity activity, String alarmId) {
		this.activity = activity;
		this.alarmId = alarmId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Positions 0 to 5 map to 5 to 30 minutes; position 6 yields 35, which the check below
		// turns into 60.
		int value = (which + 1) * 5;
		// the last option stands for 60 minutes
		if(value == 35){
			value = 60;
		}
		dialog.dismiss();
		// Written before scheduleSnooze, which reads the delay from AppSettings.load.
		AppSettings.setSnoozeTime(value);					

		AlarmDialog.scheduleSnooze(activity, alarmId);
	}
}
