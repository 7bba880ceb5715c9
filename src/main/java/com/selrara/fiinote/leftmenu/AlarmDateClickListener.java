/*
 * Opens a date picker seeded from the owning panel's alarm fields, where -1 marks an unset year,
 * month or day and today's value fills each unset part. The chosen date goes back to the panel
 * through AlarmDateSetListener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

final class AlarmDateClickListener implements View.OnClickListener
{
	final AlarmPanel owner;
	private final Activity activity;
	
	AlarmDateClickListener(AlarmPanel owner, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) 
	{
		Calendar now = Calendar.getInstance();
		// Day is forced to 1 before the month changes so the switch cannot overflow, e.g. today
		// being the 31st with a stored month of February.
		if (owner.alarm.day != -1 || owner.alarm.month != -1) {
			now.set(Calendar.DATE, 1);
		}
		if (owner.alarm.year != -1) {
			now.set(Calendar.YEAR, owner.alarm.year);
		}
		if (owner.alarm.month != -1) {
			now.set(Calendar.MONTH, owner.alarm.month);
		}
		if (owner.alarm.day != -1) {
			now.set(Calendar.DATE, owner.alarm.day);
			// A stored day past the month's end rolls the Calendar into the next month; setting
			// day 1 and stepping back one day clamps to the last day, e.g. day 31 in April becomes
			// 1 May, then 30 April.
			if (owner.alarm.day != now.get(Calendar.DATE)) {
				now.set(Calendar.DATE, 1);
				now.add(Calendar.DATE, -1);
			}
		}
		DatePickerDialog da = new DatePickerDialog(activity, new AlarmDateSetListener(this), now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DATE));
		da.setIcon(android.R.drawable.ic_popup_reminder);
		da.show();
	}
}
