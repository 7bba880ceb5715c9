/*
 * Applies the choices from the alarm repeat dialog when its confirm button is pressed. It passes
 * the checked array to setRepeatDays, then rewrites the alarm's year, month and day to suit the
 * repeat kind. The code treats -1 in any of those three fields as "not set". Last, it updates the
 * repeat button label and the date text. All state is reached through owner.owner, which must
 * already hold alarm, repeatButton and dateText.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.R;

import java.util.Calendar;

final class AlarmRepeatClickListener implements DialogInterface.OnClickListener {

    final AlarmClickListener owner;
    /**
     * Indexes 7 and 8 are read as the monthly and yearly choices, so the array needs at least nine
     * entries; the whole array also goes to setRepeatDays.
     */
    private final boolean checked[];

    AlarmRepeatClickListener(AlarmClickListener owner, boolean checked[]) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.setRepeatDays(checked);

        // A nonzero weekMask after setRepeatDays means a weekday repeat, so every date field is
        // cleared to -1 and the alarm keeps no fixed date.
        if (owner.owner.alarm.weekMask != 0) {
            owner.owner.alarm.year = owner.owner.alarm.day = owner.owner.alarm.month = -1;
            owner.owner.repeatButton.setText(R.string.alarm_repeat);

        } else {
            Calendar calendar = Calendar.getInstance();

            // Monthly wins when both boxes are checked, because checked[7] is tested first.
            if (checked[7] || checked[8]) {
                owner.owner.alarm.year = -1;
                if (checked[7]) { // month
                    owner.owner.alarm.month = -1;
                    if (owner.owner.alarm.day == -1) {
                        // A monthly alarm keeps only a day; with none set it takes today's day,
                        // for example 17 when run on the 17th.
                        owner.owner.alarm.day = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    owner.owner.repeatButton.setText(R.string.monthly);

                } else { // year
                    owner.owner.repeatButton.setText(R.string.yearly);

                    if (owner.owner.alarm.day != -1 || owner.owner.alarm.month != -1) {
                        // The calendar moves to the 1st before a stored month is set, so the month
                        // cannot roll over: on the 31st, setting April directly would land on May
                        // 1.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                    }

                    if (owner.owner.alarm.month == -1) {
                        owner.owner.alarm.month = calendar.get(Calendar.MONTH);
                    } else {
                        calendar.set(Calendar.MONTH, owner.owner.alarm.month);
                    }

                    if (owner.owner.alarm.day == -1) {
                        owner.owner.alarm.day = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, owner.owner.alarm.day);
                        // Calendar is lenient by default, so a day past the month's end rolls into
                        // the next month; the mismatch detects that and steps back from the 1st to
                        // the month's last day, e.g. day 31 with month 1 becomes 28 or 29.
                        if (owner.owner.alarm.day != calendar.get(Calendar.DAY_OF_MONTH)) { // last day of month
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.add(Calendar.DATE, -1);
                            owner.owner.alarm.day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                }

            } else {
                owner.owner.repeatButton.setText(R.string.alarm_repeat);
                // A one-time alarm that has a day but lacks a year or month is pinned to the
                // current year, and to the current month if none is stored.
                if (owner.owner.alarm.day != -1 && (owner.owner.alarm.year == -1 || owner.owner.alarm.month == -1)) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    owner.owner.alarm.year = calendar.get(Calendar.YEAR);
                    if (owner.owner.alarm.month == -1) {
                        owner.owner.alarm.month = calendar.get(Calendar.MONTH);
                    } else {
                        calendar.set(Calendar.MONTH, owner.owner.alarm.month);
                    }
                    calendar.set(Calendar.DAY_OF_MONTH, owner.owner.alarm.day);
                    // The same overflow check as the yearly case clamps the day to the last day of
                    // the target month.
                    if (owner.owner.alarm.day != calendar.get(Calendar.DAY_OF_MONTH)) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.DATE, -1);
                        owner.owner.alarm.day = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }
            }
        }
        // Every path reaches this refresh, so the date text always matches the normalized fields
        // before the dialog closes.
        owner.owner.dateText.setText(owner.owner.alarm.getDateText());
        dialog.dismiss();
    }
}
