/*
 * Saves the edited alarm from the picker and the panel, shows any save warning as a long toast,
 * and then moves the panel to the previous alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.notes.Alarm;

final class ConfirmClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    ConfirmClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        final boolean isNew = (menu.alarm.index==-1);
        // An alarm with index -1 is only saved when the scheduler's getLast returns non-null;
        // otherwise the click does nothing.
        if((!isNew) || AlarmScheduler.getInstance().getLast()!=null) {
            menu.applyPickerTime();
            String warning = menu.saveAlarm();
            if(warning!=null)
                Toast.makeText(activity, warning, Toast.LENGTH_LONG).show();
            if(menu.alarm.index==-1)
                menu.bindAlarm(null);
            else {
                Alarm next = AlarmScheduler.getInstance().findPrevious(menu.alarm.key);
                // An alarm that started at index -1 is rebound even when the result is null; an
                // existing alarm with no previous one stays on screen.
                if(next!=null || isNew)
                    menu.bindAlarm(next);
            }
        }
    }
}
