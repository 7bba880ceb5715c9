/*
 * Stores the picked date in the panel's alarm, reached through owner.owner (the date listener's
 * AlarmPanel). It then refreshes the date label, enables OK only when the alarm reports itself
 * set, and resets the repeat button's label.
 */
package com.selrara.fiinote.leftmenu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.R;

final class AlarmDateSetListener implements DatePickerDialog.OnDateSetListener
{
	final AlarmDateClickListener owner;
	
	AlarmDateSetListener(AlarmDateClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onDateSet(DatePicker view, 
			int year,
			int monthOfYear, 
			int dayOfMonth) 
	{
		owner.owner.alarm.setDate(year, monthOfYear, dayOfMonth);
		owner.owner.dateText.setText(owner.owner.alarm.getDateText());
		owner.owner.okButton.setEnabled(owner.owner.alarm.isSet());
		owner.owner.repeatButton.setText(R.string.alarm_repeat);
	}

}
