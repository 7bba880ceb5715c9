package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowReminderToggleListener implements View.OnClickListener {
  final AlarmPanel panel;

  ShowReminderToggleListener(AlarmPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View view) {
    panel.soundCheck.setSelected(!panel.soundCheck.isSelected());
    // Selected takes panel.ringtonePath and enables the path text; cleared sets sound to null and
    // disables it.
    if (panel.soundCheck.isSelected()) {
      panel.alarm.sound = panel.ringtonePath;
      panel.soundPathText.setEnabled(true);
    } else {
      panel.alarm.sound = null;
      panel.soundPathText.setEnabled(false);
    }
  }
}
