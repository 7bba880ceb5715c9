/*
 * Commits the alarm panel's edits and then closes the panel content of the hosting screen. The
 * steps run in order: copy the picker time into the alarm, save it (showing any returned warning
 * in the panel), store it, then hide the content on whichever of the three known activity types
 * hosts the panel. On any other activity the alarm is still stored, but nothing is hidden.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ApplyAndRefreshClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    ApplyAndRefreshClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        menu.applyPickerTime();
        String warning = menu.saveAlarm();
        if(warning!=null)
            menu.showMessage(warning);
        menu.storeAlarm();
        if(activity instanceof FiiNote)
            ((FiiNote)activity).scrollLayout.hideContent(true);
        else if(activity instanceof CalendarActivity)
            ((CalendarActivity)activity).pageView.hideContent(true);
        else if(activity instanceof BrowserActivity)
            ((BrowserActivity)activity).scrollFrame.hideContent(true);
    }
}
