/*
 * Toggles beepView and stores the result as the alarm's silent flag. It then dims or restores the
 * sound check, its list_scheck_txt label and the snooze spinner, so they look enabled only while
 * the alarm is not silent.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.io.AppUtils;

final class ShowSchedulerToggleListener implements View.OnClickListener {
  private final Activity activity;
  final AlarmPanel panel;

  ShowSchedulerToggleListener(AlarmPanel panel, Activity activity) {
    this.panel = panel;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    panel.beepView.setSelected(!panel.beepView.isSelected());
    panel.alarm.silent = panel.beepView.isSelected();
    AppUtils.setEnabledAlpha(panel.soundCheck, !panel.alarm.silent);
    // The label is found through the activity rather than through the panel.
    AppUtils.setEnabledAlpha(activity.findViewById(R.id.list_scheck_txt), !panel.alarm.silent);
    AppUtils.setEnabledAlpha(panel.snoozeSpinner, !panel.alarm.silent);
  }
}
