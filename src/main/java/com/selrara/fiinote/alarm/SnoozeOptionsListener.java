/*
 * Opens the snooze length picker from the alarm prompt's options button, closing the prompt first.
 * The new single-choice dialog is stored in the owner so its show2 and dismiss reach it; a pick
 * goes to SnoozeChoiceListener, a cancel to CancelListener.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class SnoozeOptionsListener implements DialogInterface.OnClickListener {
	private final AlarmDialog owner;
	private final Activity activity;
	private final String alarmId;

	SnoozeOptionsListener(AlarmDialog owner, final Activity activity, String alarmId) {
		this.owner = owner;
		this.activity = activity;
		this.alarmId = alarmId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		final AppSettings ss = AppSettings.load(activity);
		// Preselects the saved length: 5 gives 0, 30 gives 5, and anything from 35 up is capped to
		// 6, the 60-minute entry.
		int opt = (ss.snoozeTime / 5) - 1;
		if(opt > 6) opt = 6;
		final int size = 7;
		CharSequence[] options = new CharSequence[size];
		final String l = activity.getString(R.string.alarm_snooze_options);
		for(int i = 0; i < size - 1; i++){
			options[i] = l.replace("%s", String.valueOf((i + 1) * 5));
		}
		options[size - 1] = l.replace("%s", "" + 60);
		owner.dialog = new AlertDialog.Builder(activity)
			   	   	.setSingleChoiceItems(options, opt, new SnoozeChoiceListener(this, activity, alarmId))
			   	   	.setCancelable(true)
			   	   	.setOnCancelListener(new CancelListener(this, activity, alarmId))
			   	   	.create();
		owner.dialog.setCanceledOnTouchOutside(true);
		owner.dialog.show();
	}
}
