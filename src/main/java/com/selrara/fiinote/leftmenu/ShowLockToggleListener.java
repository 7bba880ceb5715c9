/*
 * Toggles lightView and stores the new selected state in the panel alarm's light flag, so the
 * button and the alarm agree after each click.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowLockToggleListener implements View.OnClickListener {
  final AlarmPanel panel;

  ShowLockToggleListener(AlarmPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View view) {
    panel.lightView.setSelected(!panel.lightView.isSelected());
    panel.alarm.light = panel.lightView.isSelected();
  }
}
