/*
 * Opens the alarm settings screen over the editor. It hides the top menu's entry 0, shows the
 * alarm_set layout with the scroll layout's close callback, and binds a new AlarmPanel to that
 * view for the same alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

import java.util.Calendar;

final class AlarmOpenListener implements View.OnClickListener {
  final AlarmPanel panel;

  AlarmOpenListener(AlarmPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View view) {
    ((FiiNote) panel.activity).topMenu.hideIfCurrent(0);
    // showContent returns the alarm_set view, which the new AlarmPanel binds to.
    view = ((FiiNote) panel.activity).scrollLayout.showContent(R.layout.alarm_set, true, true, ((FiiNote) panel.activity).scrollLayout.closeCallback);
    // The last argument is true when there is no alarm or when it is not pending at the current
    // time. panel.activity must be a FiiNote, or the casts above fail.
    new AlarmPanel(panel.activity, view, panel.alarm, panel.alarm == null || !panel.alarm.isPending(Calendar.getInstance()));
  }
}
