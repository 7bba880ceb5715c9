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
        // Here the warning goes to the panel instead of a toast. The alarm is stored before the
        // host refreshes, and unknown hosts only store.
        menu.applyChanges();
        String warning = menu.checkNextAlarm();
        if(warning!=null)
            menu.showWarning(warning);
        menu.storeAlarm();
        if(activity instanceof FiiNote)
            ((FiiNote)activity).scrollLayout.refresh(true);
        else if(activity instanceof CalendarActivity)
            ((CalendarActivity)activity).pageView.refresh(true);
        else if(activity instanceof BrowserActivity)
            ((BrowserActivity)activity).scrollFrame.refresh(true);
    }
}
