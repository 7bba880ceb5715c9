/*
 * Saves the alarm being edited and moves the panel to the next alarm from the scheduler. Nothing
 * happens for an alarm whose index is -1. A save warning shows as a long toast, and when findNext
 * returns null the panel keeps the current alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.notes.Alarm;

final class ApplyPageClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    ApplyPageClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        if(menu.alarm.index==-1)
            return;
        menu.applyPickerTime();
        String warning = menu.saveAlarm();
        if(warning!=null)
            Toast.makeText(activity, warning, Toast.LENGTH_LONG).show();
        Alarm next = AlarmScheduler.getInstance().findNext(menu.alarm.key);
        if(next!=null)
            menu.bindAlarm(next);
    }
}
