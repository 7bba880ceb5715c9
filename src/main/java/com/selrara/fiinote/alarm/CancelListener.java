/*
 * Handles the snooze list being closed by back or an outside touch, handing the alarm id to the
 * host screen: FiiNote gets scheduleAlarm, CalendarActivity gets showAlarm, and any other activity
 * gets nothing.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class CancelListener implements DialogInterface.OnCancelListener {
	private final String alarmId;
	private final Activity activity;

	CancelListener(SnoozeOptionsListener owner, final Activity activity, String alarmId) {
		this.activity = activity;
		this.alarmId = alarmId;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if(activity instanceof FiiNote){
			((FiiNote)activity).scheduleAlarm(alarmId);
		}else if(activity instanceof CalendarActivity){
			((CalendarActivity)activity).showAlarm(alarmId);
		}
	}
}
