/*
 * Receives scheduled alarm broadcasts and decides whether and how to ring. The URI host is the
 * alarm id and the extras carry the settings. Dated entries whose year or month is -1 are re-armed
 * for their next time, weekday entries ring only on marked days, and a snooze alarm that fires
 * during a phone call is pushed back five minutes. A ringing alarm either starts AlarmService
 * under a short wake lock or posts a system notification, and in both cases it opens the note or
 * the calendar. The static wake lock and releaser thread are shared with WakeLockReleaser under
 * lock.
 */
package com.selrara.fiinote.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selrara.fiinote.R;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.io.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CallAlarm extends BroadcastReceiver {
	/**
	 * One wake lock serves all receptions; it is created lazily, dropped by WakeLockReleaser, and
	 * both fields change only inside lock.
	 */
	static PowerManager.WakeLock wakeLock;
	static Thread wakeLockReleaser;
	static final Object lock = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri dataURI = intent.getData();
		if (dataURI != null) {
			String id = dataURI.getHost();
			if (id != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String file = (String) extras.get("FILE");
					boolean max_vol = extras.getBoolean("VOL");
					boolean vibrate = extras.getBoolean("VIB");
					boolean bypass_silent = extras.getBoolean("BP");
					boolean blink_led = extras.getBoolean("LT");
					int rings = extras.getInt("RING");
					String sound = extras.getString("SND");
					if (sound != null && sound.length() == 0) {
						sound = null;
					}
					boolean snooze = extras.getBoolean("SNZ");
					// Snooze re-deliveries skip the schedule checks below and go straight to the
					// call-state check.
					if (!"fiinote_snooze_alarm".equals(dataURI.getScheme())) {
						String time = (String) extras.get("WEEK");
						int dayofWeek = 0;
						if (time != null) {
							// WEEK is a comma list: a weekday bitmask comes first, then, when the
							// mask is 0, year, month, day, hour and minute; values that fail to
							// parse become 0.
							String[] values = AppUtils.split(time, ',');
							dayofWeek = AppUtils.parseIntOr(values[0], 0);
							if (0 == dayofWeek && 6 == values.length) {
								int year = AppUtils.parseIntOr(values[1], 0);
								int month = AppUtils.parseIntOr(values[2], 0);
								int day = AppUtils.parseIntOr(values[3], 0);
								int hour = AppUtils.parseIntOr(values[4], 0);
								int minute = AppUtils.parseIntOr(values[5], 0);
								// For these entries the existing pending broadcast is cancelled
								// and the same extras are re-sent for the time that
								// Alarm.computeDate gives, which keeps the alarm armed.
								if (year == -1 || month == -1) {
									AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
									Intent pendingIntent = new Intent(context, CallAlarm.class);
									pendingIntent.setData(Uri.parse("fiinote_alarm://" + id));
									PendingIntent pi = PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_NO_CREATE);
									if (pi != null) {
										am.cancel(pi);
									}
									if (file != null)
										pendingIntent.putExtra("FILE", file);
									// The WEEK string is rebuilt from the parsed values, so any
									// field that failed to parse is stored as 0.
									pendingIntent.putExtra("WEEK", new StringBuilder(String.valueOf(dayofWeek)).append(",").append(year).append(",").append(month).append(",").append(day).append(",").append(hour).append(",").append(minute).toString());
									pendingIntent.putExtra("VOL", max_vol);
									pendingIntent.putExtra("VIB", vibrate);
									pendingIntent.putExtra("BP", bypass_silent);
									pendingIntent.putExtra("LT", blink_led);
									pendingIntent.putExtra("RING", rings);
									pendingIntent.putExtra("SND", sound == null ? "" : sound);
									pendingIntent.putExtra("SNZ", snooze);
									pi = PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									long next = Alarm.computeDate(year, month, day, hour, minute).getTime();
									am.set(AlarmManager.RTC_WAKEUP, next, pi);
									long afterTime = next - System.currentTimeMillis();
									Log.d("FreeNote", new StringBuilder("[Alarm set after]").append(afterTime / 1000 / 60).append(" minutes").toString());
									// 15 days is 1,296,000,000 ms, which still fits in an int; a
									// next time closer than that returns without ringing, while a
									// farther one falls through and rings now.
									if (afterTime < 15 * 24 * 3600 * 1000) {
										return;
									}
								}
							}
						}
						// one bit per weekday, Sunday first
						if (dayofWeek != 0) {
							// Sunday (DAY_OF_WEEK 1) is bit 1 and Saturday (7) is bit 64; a mask
							// of 34 marks Monday and Friday, so on a Tuesday 34 & 4 is 0 and
							// nothing rings.
							int today = 1 << (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) - 1);
							if ((dayofWeek & today) != today) {
								return;
							}
						}
					}
					// With snooze on and a call in progress, the same intent is re-sent under the
					// snooze scheme five minutes (300000 ms) later, replacing any pending snooze
					// for this id.
					if (snooze && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						intent.setData(Uri.parse("fiinote_snooze_alarm://" + id));
						PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
						if (pi != null) {
							am.cancel(pi);
						}
						pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 60 * 1000, pi);
						return;
					}
					Class<?> target = file == null ? CalendarActivity.class : FiiNote.class;
					Intent notificationIntent = new Intent(context, target);
					notificationIntent.setData(Uri.parse("fiinote_alarm://" + id));
					notificationIntent.setFlags(883458048);
					// Sound or vibration outside bypass mode is played by AlarmService; otherwise
					// a plain notification uses the system's default sound and vibration.
					if (!bypass_silent && (sound != null || vibrate)) {
						synchronized (lock) {
							if (wakeLock == null) {
								PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
								wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "StartingAlertService");
								// The lock is not reference-counted, so the single release in
								// WakeLockReleaser frees it no matter how many times acquire ran.
								wakeLock.setReferenceCounted(false);
							}
							wakeLock.acquire();
							Log.d("FreeNote", "wake lock is acquried");
							// Interrupting the old releaser ends its sleep early; because it is no
							// longer the current releaser, it leaves the lock alone, so the lock
							// is held for 30 s after the latest alarm.
							if (wakeLockReleaser != null) {
								try {
									wakeLockReleaser.interrupt();
								} catch (Throwable t) {
								}
							}
							wakeLockReleaser = new WakeLockReleaser(this);
							wakeLockReleaser.start();
						}
						Log.d("FreeNote", "start alarm service");
						Intent serviceIntent = new Intent(context, AlarmService.class);
						if (file != null)
							serviceIntent.putExtra("FILE", file);
						serviceIntent.putExtra("ID", id);
						serviceIntent.putExtra("VOL", max_vol);
						serviceIntent.putExtra("VIB", vibrate);
						serviceIntent.putExtra("BP", bypass_silent);
						serviceIntent.putExtra("LT", blink_led);
						serviceIntent.putExtra("RING", rings);
						serviceIntent.putExtra("SND", sound == null ? "" : sound);
						context.startService(serviceIntent);
					} else {
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(1);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis())
								.setContentTitle(context.getResources().getString(R.string.alarm_notify)).setContentText("").setContentIntent(contentIntent).build();
						notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
						notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
						if (blink_led) {
							notification.defaults |= Notification.DEFAULT_LIGHTS;
							notification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						if (bypass_silent) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						if (vibrate) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}
						// Without bypass sound or vibration, the notification repeats its alert
						// until it is handled.
						if (!bypass_silent && !vibrate) {
							notification.flags |= Notification.FLAG_INSISTENT;
						}
						nm.notify(1, notification);
					}
					// The target screen opens on both paths, after the service has started or the
					// notification has been posted.
					context.startActivity(notificationIntent);
				}
			}
		}
	}
}
