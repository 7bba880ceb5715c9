/*
 * Updates the alarm panel whenever the time picker changes. It computes how long remains until the
 * picked time today, or tomorrow if that time has passed, shows this through the panel, and
 * enables OK only when the result is non-zero. It always marks the time as changed.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.TimePicker;

import java.util.Calendar;

final class ReminderTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final AlarmPanel panel;

    ReminderTimeChangedListener(AlarmPanel alarmPanel) {
        panel = alarmPanel;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hour, int minute) {
    	Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Picking the current hour and minute clears the info text and disables OK without
        // computing anything.
        if (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) == minute) {
            panel.timePickerInfo.setText("");
            panel.okButton.setEnabled(false);
        } else {
            calendar.set(year, month, day, hour, minute, 0);
            // Seconds are zeroed on the picked time but not on now. Picking 10:05 at 10:04:30
            // gives 30000 ms. Picking 09:00 at 10:00:00 gives -3600000, which is shown as 86400000
            // - 3600000 = 82800000, i.e. 23 hours.
            long date = calendar.getTime().getTime() - System.currentTimeMillis();
            if (date != 0) {
            	// a time already passed today means the same time tomorrow
            	panel.showTimeRemaining(date > 0 ? date : 24 * 60 * 60 * 1000 + date);
            } else
                panel.timePickerInfo.setText("");
            panel.okButton.setEnabled(date != 0);
        }
        // Set on every change, including the case that cleared the info and disabled OK.
        panel.timeChanged = true;
    }
}
