/*
 * Opens a 24-hour time picker for the alarm's due time. With an hour of -1 the picker starts at
 * the current time. Otherwise it starts at the stored hour and minute plus the offset, which
 * Calendar.add carries over the hour and day, so 23:50 with offset 20 opens at 00:10. The chosen
 * time goes to DueTimeSetListener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.selrara.fiinote.R;

import java.util.Calendar;

final class DueTimeClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    DueTimeClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        if(menu.alarm.hour != -1) {
            cal.set(Calendar.HOUR_OF_DAY, menu.alarm.hour);
            cal.set(Calendar.MINUTE, menu.alarm.minute);
            cal.add(Calendar.MINUTE, menu.alarm.offset);
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                new DueTimeSetListener(this), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true);
        timePickerDialog.setTitle(R.string.due_time);
        timePickerDialog.setIcon(android.R.drawable.ic_dialog_info);
        timePickerDialog.show();
    }
}
