/*
 * Handles a tap on a task row. Items with no alarm but with a source or subtitle open the note
 * named by their label, and every other item opens the alarm panel in the page's content area.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.leftmenu.AlarmPanel;

import java.util.Calendar;

final class TaskClickListener implements View.OnClickListener {
	final CalendarTaskAdapter adapter;
	private final BrowserItem item;

	TaskClickListener(CalendarTaskAdapter adapter, BrowserItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(final View view) {
		if(item.styleRef == null && (item.source != null || item.subtitle != null)){
			adapter.activity.openNote(item.label);
		}else{
			final View rootView=adapter.activity.pageView.showContent(R.layout.alarm_set, true,true,adapter.activity.pageView.closeCallback);
			// A row with no alarm gets one on the selected day at hour resId and minute 0, using
			// the ring time and volume mode from settings. It is stored on the item, so later taps
			// reuse it.
			if(item.styleRef == null){
				final Calendar calendar = adapter.activity.controller.getSelectedCalendar();
				calendar.set(Calendar.HOUR_OF_DAY, item.resId);
				calendar.set(Calendar.MINUTE, 0);
				item.styleRef = new Alarm(calendar, true, AppSettings.load(adapter.activity).ringTime, AppSettings.load(adapter.activity).volumeMode);
			}
			final Calendar now = Calendar.getInstance();
			// The last argument is true only when the alarm is not before the current minute.
			new AlarmPanel(adapter.activity,rootView,item.styleRef,!item.styleRef.isBefore(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
		}
	}
}
