/*
 * Toggles showFlagView and copies its new selected state into the alarm's autoDismiss flag, so the
 * button and the alarm always agree after a click.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowAnnotationToggleListener implements View.OnClickListener {
  final AlarmPanel panel;

  ShowAnnotationToggleListener(AlarmPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View view) {
    panel.showFlagView.setSelected(!panel.showFlagView.isSelected());
    panel.alarm.autoDismiss = panel.showFlagView.isSelected();
  }
}
