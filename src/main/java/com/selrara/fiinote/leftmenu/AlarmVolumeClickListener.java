/*
 * Opens a single-choice dialog listing the alarm volume options. The preselected item is 1 when
 * the panel alarm's volume flag is set and 0 otherwise, matching the index test in
 * AlarmVolumeChoiceListener, which gets this listener as its owner.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;

final class AlarmVolumeClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    AlarmVolumeClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        final String[] volumes = activity.getResources().getStringArray(R.array.alarmVols);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.alarm_whenalarm)
                .setSingleChoiceItems(volumes, menu.alarm.volume?1:0, new AlarmVolumeChoiceListener(this))
                .setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
