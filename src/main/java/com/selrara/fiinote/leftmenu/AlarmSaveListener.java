/*
 * Acts as the alarm panel's ScrollChecker and decides whether the panel may be scrolled away. An
 * untouched panel copies the picker time into the alarm and looks for changes. Any change keeps
 * the panel open. If there is no change, the alarm is saved and the panel closes. A
 * CalendarActivity host has its calendar refreshed.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ScrollChecker;

final class AlarmSaveListener implements ScrollChecker {
  private final Activity activity;
  final AlarmPanel panel;

  AlarmSaveListener(AlarmPanel panel, Activity activity) {
    this.panel = panel;
    this.activity = activity;
  }

  @Override
  public final boolean canScroll(View view, boolean flag) {
    // A touched panel skips the change check and the save, and always closes.
    if (!panel.touched) {
      panel.applyPickerTime();
      // Unsaved changes: ask for confirmation before closing
      if (panel.originalAlarm != null && !panel.alarm.isSameAs(panel.originalAlarm)
          || panel.originalAlarm == null && panel.alarm.isSet()) {
        // With flag false, a toast fills %1 and %2 of prompt_click_2 with the OK and Cancel
        // labels. With flag true, only the calendar is refreshed. Both paths return false, so the
        // panel stays open.
        if (!flag) {
          Toast.makeText(activity, activity.getString(R.string.prompt_click_2)
              .replace("%1", activity.getString(android.R.string.ok))
              .replace("%2", activity.getString(android.R.string.cancel)),
              Toast.LENGTH_SHORT)
              .show();
          return false;
        }

        if ((activity instanceof CalendarActivity)) {
          ((CalendarActivity) activity).refreshCalendar();
        }

        return false;
      }

      // Reached only when the alarm matches its original, or when there is no original and the
      // alarm is not set.
      String alarm = panel.saveAlarm();
      if (alarm != null) {
        panel.showMessage(alarm);
      }
    }

    if ((activity instanceof CalendarActivity)) {
      ((CalendarActivity) activity).refreshCalendar();
    }

    return true;
  }
}
