/*
 * Opens a dialog listing the ringtone string array with no item preselected (index -1), so the
 * current choice is not marked. The selection is handled by RingtoneChoiceListener, which gets
 * this listener and the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;

final class RingtoneClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    RingtoneClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        final String[] ringtone = activity.getResources().getStringArray(R.array.ringtone);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.alarm_ring)
                .setSingleChoiceItems(ringtone, -1, new RingtoneChoiceListener(this, activity))
                .setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
