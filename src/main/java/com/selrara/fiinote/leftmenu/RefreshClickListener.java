/*
 * Stores the alarm being edited without applying the picker time or saving it, then hides the
 * panel content on whichever of the three known activity types hosts it. Other hosts only get the
 * store.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class RefreshClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    RefreshClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        menu.storeAlarm();
        if(activity instanceof FiiNote)
            ((FiiNote)activity).scrollLayout.hideContent(true);
        else if(activity instanceof CalendarActivity)
            ((CalendarActivity)activity).pageView.hideContent(true);
        else if(activity instanceof BrowserActivity)
            ((BrowserActivity)activity).scrollFrame.hideContent(true);
    }
}
