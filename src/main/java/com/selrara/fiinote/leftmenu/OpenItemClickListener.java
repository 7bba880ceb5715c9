/*
 * Opens the page linked to the alarm being edited, but only when its file is non-null. It uses the
 * opening method of whichever of the three known activity types hosts the panel; on any other
 * activity the click does nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class OpenItemClickListener implements View.OnClickListener {
    final AlarmPanel menu;
    private final Activity activity;

    OpenItemClickListener(AlarmPanel menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    public final void onClick(View v) {
        if(menu.alarm.file!=null) {
            if(activity instanceof FiiNote)
                ((FiiNote)activity).openNoteLater(menu.alarm.file, true, true);
            else if(activity instanceof CalendarActivity)
                ((CalendarActivity)activity).openNote(menu.alarm.file);
            else if(activity instanceof BrowserActivity)
                ((BrowserActivity)activity).openEditorWithPath(menu.alarm.file);
        }
    }
}
