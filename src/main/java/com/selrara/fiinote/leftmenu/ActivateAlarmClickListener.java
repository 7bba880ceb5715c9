/*
 * Handles taps on the alarm info text set up by AlarmPanel. It gets the system AlarmManager,
 * passes it to the shared AlarmScheduler's updateAlarms, and then confirms with a short toast.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AlarmScheduler;

final class ActivateAlarmClickListener implements View.OnClickListener {
	final AlarmPanel owner;
	private final Activity activity;
	ActivateAlarmClickListener(AlarmPanel owner,final Activity activity){
		this.owner=owner;
		this.activity=activity;
	}
	public final void onClick(View v){
		AlarmManager am=(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		AlarmScheduler.getInstance().updateAlarms(activity, am,true,false);
		Toast.makeText(activity, R.string.prompt_alarm_activated, Toast.LENGTH_SHORT).show();
	}
}
