/*
 * Shows the alarm repeat dialog: a multi-choice list of the weekday names plus monthly and yearly,
 * pre-ticked from the owner panel's current repeat flags. The same boolean array goes to the item
 * listener and to the OK listener, so ticks made in the dialog are in the array the OK handler
 * reads. Cancelling goes to a separate listener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class AlarmClickListener implements View.OnClickListener {

	/**
	 * Panel that supplies the repeat flags. It is package-visible, and this listener is passed to
	 * each dialog listener.
	 */
	final AlarmPanel owner;
	private final Activity activity;
	AlarmClickListener(AlarmPanel alarmPanel, Activity activity) {
		owner = alarmPanel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Indices 7 and 8 hold monthly and yearly. They line up only if weekdayNames holds exactly
		// seven names.
		String[] d = new String[9];
		System.arraycopy(AppSettings.weekdayNames, 0, d, 0, AppSettings.weekdayNames.length);
		d[7] = activity.getString(R.string.monthly);
		d[8] = activity.getString(R.string.yearly);

		// setMultiChoiceItems reads one flag per entry of d, in the same order, so the owner has
		// to return nine flags.
		final boolean[] b = owner.getRepeatDays();

		AlertDialog dlg = new AlertDialog.Builder(activity)
		.setTitle(R.string.alarm)
		.setMultiChoiceItems(d, b, new MultiChoiceItemListener(this, b))
		.setPositiveButton(android.R.string.ok, new AlarmRepeatClickListener(this, b))
		.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
		.setCancelable(true)
		.create();
		dlg.setIcon(android.R.drawable.ic_popup_reminder);
		dlg.show();
	}
}
