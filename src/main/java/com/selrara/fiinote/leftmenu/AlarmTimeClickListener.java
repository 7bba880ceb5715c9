/*
 * Opens a 24-hour time picker with the alarm-time title, starting at the alarm's stored hour and
 * minute or at the current time. AlarmTimeSetListener handles the picked time.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.selrara.fiinote.R;

import java.util.Calendar;

final class AlarmTimeClickListener implements View.OnClickListener
{
	final AlarmPanel owner;
	private final Activity activity;
	
	AlarmTimeClickListener(AlarmPanel owner, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) 
	{
		Calendar now = Calendar.getInstance();
		// Hour -1 means no time is set yet; minute is read only when an hour is set.
		if(owner.alarm.hour!=-1){
			now.set(Calendar.HOUR_OF_DAY, owner.alarm.hour);
			now.set(Calendar.MINUTE, owner.alarm.minute);
		}
		TimePickerDialog ta = new TimePickerDialog(activity, new AlarmTimeSetListener(this),
				now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), true);
		ta.setTitle(R.string.alarm_time);
		ta.setIcon(android.R.drawable.ic_popup_reminder);
		ta.show();
	}

}
