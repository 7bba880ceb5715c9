/*
 * Shows the non-cancelable prompt for a ringing alarm and arms snoozes. Its stop, snooze and
 * options buttons go to listeners in this package; the options listener swaps the stored dialog
 * for a list of snooze lengths. scheduleSnooze cancels any pending snooze broadcast for the alarm,
 * rebuilds the intent from the alarm's fields and sets it to fire after the configured delay.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.Alarm;

public final class AlarmDialog {
	/**
	 * Package-visible so SnoozeOptionsListener can replace it with the snooze list; show2 and
	 * dismiss act on whichever dialog is stored at that moment.
	 */
	AlertDialog dialog;

	public AlarmDialog(final Activity activity, final String alarmId) {
		Alarm alarm = AlarmScheduler.getInstance().findById(alarmId);
		
		// Falls back to a generic prompt title when the id matches no alarm; the neutral label has
		// %s replaced by the current snooze minutes.
		dialog = new AlertDialog.Builder(activity)
				.setTitle(alarm == null ? activity.getString(R.string.prompt) : alarm.getTitle(activity) + "(" + alarm.describeSound(activity) + ")") 
				.setCancelable(false)
				.setPositiveButton(R.string.alarm_stop, new StopClickListener(this, activity))
				.setNeutralButton(activity.getString(R.string.alarm_snooze_options).replace("%s", "" + AppSettings.load(activity).snoozeTime), new SnoozeClickListener(this, activity, alarmId))
				.setNegativeButton(R.string.option, new SnoozeOptionsListener(this, activity, alarmId))
				.create();
	}

	// Re-schedules the alarm to ring again after the configured snooze time.
	static void scheduleSnooze(Activity activity, String alarmId) {
		AlarmScheduler.dismissAlarm(activity);
		
		Alarm a = AlarmScheduler.getInstance().findById(alarmId);
		if(a == null){
			Toast.makeText(activity, R.string.alarm_empty, Toast.LENGTH_LONG).show();
			return;
		}else{
			final Intent intent = new Intent(activity, CallAlarm.class);
			intent.setData(Uri.parse("fiinote_snooze_alarm://" + a.key));		
			final AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
			// FLAG_NO_CREATE only looks up a broadcast already set for the same alarm URI, since
			// extras are ignored when matching, so an earlier snooze is cancelled instead of also
			// firing.
			final PendingIntent oldpintent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_NO_CREATE);
			if(oldpintent != null){
				mgr.cancel(oldpintent);
			}
			if(a.file != null)intent.putExtra("FILE", "" + a.file);
			intent.putExtra("WEEK", a.weekMask + "," + a.year + "," + a.month + "," + a.day + "," + a.hour + "," + a.minute);
			intent.putExtra("VOL", a.volume);
			intent.putExtra("VIB", a.vibrate);
			intent.putExtra("BP", a.silent);
			intent.putExtra("LT", a.light);
			intent.putExtra("RING", a.ringtone);
			intent.putExtra("SND", a.sound == null ? "" : a.sound);
			intent.putExtra("SNZ", a.snooze);
			
			final PendingIntent pintent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);	
			final AppSettings as = AppSettings.load(activity);		
			// The delay is minutes times 60,000 ms; a snoozeTime of 10 fires 600,000 ms from now.
			mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000L * (as.snoozeTime * 60), pintent);
		}
	}
	
	public final void show2(){
		dialog.show();
	}
	
	public final void dismiss(){
		dialog.dismiss();
	}
}
