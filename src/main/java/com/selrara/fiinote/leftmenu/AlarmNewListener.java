/*
 * Handles the new-alarm button on the alarm panel. It saves the alarm being edited and shows any
 * message from the save, then rebinds the panel to a fresh, unset alarm built from the current
 * time and the stored ring time and volume mode.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.Alarm;

import java.util.Calendar;

final class AlarmNewListener implements View.OnClickListener {
  final AlarmPanel panel;
  private final Activity activity;

  AlarmNewListener(AlarmPanel panel, Activity activity) {
    this.panel = panel;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // When the panel's alarm has an index of -1, the click does nothing.
    if (panel.alarm.index != -1) {
      // The picker's time goes into the alarm before saveAlarm runs.
      panel.applyPickerTime();
      String message = panel.saveAlarm();
      if (message != null) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
      }
      panel.bindAlarm(new Alarm(Calendar.getInstance(),
          false, AppSettings.load(activity).ringTime, AppSettings.load(activity).volumeMode));
    }
  }
}
