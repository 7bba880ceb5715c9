/*
 * Turns the time chosen in the due-time picker into the alarm's stored time and offset, then
 * refreshes the panel's due time, its stored time and the OK button state. A first choice, made
 * while the hour is -1, becomes the stored time with offset 0.
 */
package com.selrara.fiinote.leftmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.selrara.fiinote.io.AppUtils;

final class DueTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final DueTimeClickListener owner;

    DueTimeSetListener(DueTimeClickListener owner) {
        this.owner = owner;
    }

    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(owner.menu.alarm.hour == -1) {
            owner.menu.alarm.hour = hourOfDay;
            owner.menu.alarm.minute = minute;
            owner.menu.alarm.offset = 0;
        } else {
            // the offset from the stored time is kept only while it fits in 255 minutes
            int newMinutes = hourOfDay*60+minute;
            int dueMinutes = owner.menu.alarm.hour*60+owner.menu.alarm.minute;
            int minuteDiff = newMinutes-dueMinutes;
            if(minuteDiff>255) {
                owner.menu.alarm.hour = hourOfDay;
                owner.menu.alarm.minute = minute;
                owner.menu.alarm.offset = 0;
            } else if(minuteDiff<0) {
                // A negative difference means the chosen time falls on the next day. For example,
                // stored 23:00 and chosen 01:30 give 90 + 1440 - 1380 = 150 minutes, which is kept
                // as the offset.
                minuteDiff = newMinutes+24*60-dueMinutes;
                if(minuteDiff>255) {
                    owner.menu.alarm.hour = hourOfDay;
                    owner.menu.alarm.minute = minute;
                    owner.menu.alarm.offset = 0;
                } else {
                    owner.menu.alarm.offset = minuteDiff;
                }
            } else {
                owner.menu.alarm.offset = minuteDiff;
            }
        }
        // The due time is the stored time plus the offset, wrapped to 24 hours. For example, 23:00
        // with offset 150 gives hour 23 + (0+150)/60 = 25, which wraps to 1, and minute 150 % 60 =
        // 30.
        int hour = owner.menu.alarm.hour+(owner.menu.alarm.minute+owner.menu.alarm.offset)/60;
        hour %= 24;
        int dueMinute = (owner.menu.alarm.minute+owner.menu.alarm.offset)%60;
        
        owner.menu.dueTimeText.setText(AppUtils.formatTime(hour, dueMinute));
        owner.menu.timeText.setText(AppUtils.formatTime(owner.menu.alarm.hour, owner.menu.alarm.minute));
        owner.menu.okButton.setEnabled(owner.menu.alarm.isSet());
    }
}
