/*
 * Toggles vibrateCheck and writes the new selected state into the panel alarm's vibrate flag, so
 * the check and the alarm agree after each click.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowNotifyToggleListener implements View.OnClickListener {
  final AlarmPanel panel;

  ShowNotifyToggleListener(AlarmPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View view) {
    panel.vibrateCheck.setSelected(!panel.vibrateCheck.isSelected());
    panel.alarm.vibrate = panel.vibrateCheck.isSelected();
  }
}
