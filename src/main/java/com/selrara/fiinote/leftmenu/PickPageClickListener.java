/*
 * Saves and stores the alarm, passes it to the scheduler's setSnoozed, and then starts
 * BrowserActivity in page-pick mode with request code 17. Before anything else,
 * IntentStack.pendingCount is set to 1 for FiiNote and to 3 for CalendarActivity; any other host
 * returns without saving. Any exception from starting the activity is caught and dropped.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.IntentStack;

final class PickPageClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    PickPageClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        if(activity instanceof FiiNote)
            IntentStack.pendingCount = 1;
        else if(activity instanceof CalendarActivity)
            IntentStack.pendingCount = 3;
        else
            return;
        menu.saveAlarm();
        menu.storeAlarm();
        AlarmScheduler.getInstance().setSnoozed(activity, menu.alarm);
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setAction("com.selrara.fiinote.PICK_PAGE");
        intent.setData(Uri.parse("fiinote_tool://0"));
        try { activity.startActivityForResult(intent, 17); } catch(Exception ex2) { }
    }
}
