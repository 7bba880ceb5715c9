/*
 * Applies a picked time to the panel's alarm, keeping the due time fixed when an offset already
 * exists, then refreshes the time and due-time labels and the OK button.
 */
package com.selrara.fiinote.leftmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.selrara.fiinote.io.AppUtils;

final class AlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final AlarmTimeClickListener owner;
	
	AlarmTimeSetListener(AlarmTimeClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onTimeSet(
			TimePicker view, 
			int hourOfDay,
			int minute) 
	{
		// With a start time and a nonzero offset, the due minute (start plus offset) is kept and
		// the offset is recomputed against the new start; otherwise the offset is reset to 0.
		if(owner.owner.alarm.hour!=-1 && owner.owner.alarm.offset!=0){
			int dueMinute = owner.owner.alarm.hour*60+owner.owner.alarm.minute+owner.owner.alarm.offset;
			owner.owner.alarm.hour=hourOfDay;
			owner.owner.alarm.minute=minute;
			int offset = dueMinute-(owner.owner.alarm.hour*60+owner.owner.alarm.minute);
			// Offsets above 255 are dropped to 0, e.g. due 10:00 (600) with a new start of 5:00
			// (300) gives 300, so the offset becomes 0.
			if(offset>255)
				offset=0;
			else if(offset<0){
				// A negative offset means the due time falls after midnight: due 00:30 (30) with
				// start 23:50 (1430) gives -1400, and adding 1440 gives 40.
				dueMinute+=24*60;
				offset = dueMinute-(owner.owner.alarm.hour*60+owner.owner.alarm.minute);
				if(offset>255)offset=0;
			}
			owner.owner.alarm.offset=offset;
		}
		else{
			owner.owner.alarm.hour=hourOfDay;
			owner.owner.alarm.minute=minute;
			owner.owner.alarm.offset=0;
		}
		// Due time wraps past midnight, e.g. start 23:50 with offset 40 gives hour (23+90/60)%24=0
		// and minute 90%60=30.
		int dueTimeHour = (owner.owner.alarm.hour+(owner.owner.alarm.minute+owner.owner.alarm.offset)/60)%24;
		int dueTimeMinute = (owner.owner.alarm.minute+owner.owner.alarm.offset)%60;
		owner.owner.dueTimeText.setText(AppUtils.formatTime(dueTimeHour, dueTimeMinute));
		owner.owner.timeText.setText(AppUtils.formatTime(owner.owner.alarm.hour, owner.owner.alarm.minute));
		owner.owner.okButton.setEnabled(owner.owner.alarm.isSet());
	}

}
