/*
 * Toggles snoozeView and writes the new selected state into the panel alarm's snooze flag, so both
 * match after every click.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowRepeatToggleListener implements View.OnClickListener {
  final AlarmPanel panel;

  ShowRepeatToggleListener(AlarmPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View view) {
    panel.snoozeView.setSelected(!panel.snoozeView.isSelected());
    panel.alarm.snooze = panel.snoozeView.isSelected();
  }
}
