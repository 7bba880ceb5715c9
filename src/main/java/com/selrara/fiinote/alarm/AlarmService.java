/*
 * Plays a ringing alarm as a foreground service that is started with an intent carrying the
 * alarm's settings. Each start sets up sound, vibration and the auto-stop timer again, but the
 * notification is rebuilt only when a new alarm id arrives. AlarmBinder and AutoStopHandler tear
 * down the same player, notification, vibrator and handler fields, and onDestroy does so once more
 * and also releases the player. onCreate and onDestroy keep a static count of live instances,
 * which the controller checks before it binds.
 */
package com.selrara.fiinote.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.selrara.fiinote.R;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;

public class AlarmService extends Service {
	private boolean shouldRedeliver;
	/**
	 * A single binder is handed to every client; it holds this service so that stop() can reach
	 * its fields.
	 */
	private AlarmBinder binder = new AlarmBinder(this);
	MediaPlayer player;
	Notification notification;
	private String currentId;
	Vibrator vibrator;
	/**
	 * Message 1 on this handler is the auto-stop timer; every start and stop path removes it
	 * first, so at most one is pending.
	 */
	final Handler autoStopHandler = new AutoStopHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Counts live instances; AlarmServiceController binds only while this is non-zero, so
		// binding does not start a fresh service when none is running.
		AppSettings.tapCount++;
		Log.d("FreeNote", "alarmservice created");
		this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppSettings.tapCount--;
		if (this.notification != null) {
			stopForeground(true);
			notification = null;
		}
		Log.d("FreeNote", "alarmservice destroyed");
		autoStopHandler.removeMessages(1);
		vibrator.cancel();
		if (this.player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startID) {
		if (intent != null) {
			Log.d("FreeNote", "Alarm service started");
			Bundle extras = intent.getExtras();
			boolean max_vol = extras.getBoolean("VOL");
			boolean vibrate = extras.getBoolean("VIB");
			boolean blink_led = extras.getBoolean("LT");
			String id = extras.getString("ID");
			String file = (String) extras.get("FILE");
			int rings = extras.getInt("RING");
			String sound = extras.getString("SND");
			// CallAlarm sends an empty sound string for no sound, and that is treated here as
			// silence.
			if (sound != null && sound.length() == 0) {
				sound = null;
			}
			// set up media player
			if (sound != null) {
				// The player is reused across starts; reset returns it to the idle state so that a
				// new data source can be set.
				if (player == null) {
					player = new MediaPlayer();
				} else {
					player.reset();
				}
				if (max_vol) {
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
					Log.d("FreeNote", "Alarm play max");
				} else {
					Log.d("FreeNote", "Alarm play sound");
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					// Music volume follows the ring volume in proportion: ring volume 5 of 7 with
					// a music maximum of 15 gives 5*15/7 = 10 after integer division.
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_RING) * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / max, AudioManager.FLAG_SHOW_UI);
				}
				boolean success = true;
				try {
					player.setDataSource(this, Uri.parse(sound));
				} catch (Exception e) {
					// If the chosen URI cannot be opened, the default ringtone is tried; if that
					// also fails, the player is released below and set to null.
					try {
						player.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
					} catch (Exception e1) {
						success = false;
					}
				}
				if (success) {
					try {
						player.setLooping(true);
						player.prepare();
						// Playback loops until it is stopped, and the partial wake lock keeps the
						// CPU on while it plays.
						player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
						player.start();
					} catch (Exception e) {
						success = false;
					}
				}
				if (!success) {
					try {
						player.release();
					} catch (Exception e) {
					}
					player = null;
				}
			} else {
				// stop player
				if (player != null) {
					player.reset();
				}
			}
			if (vibrate) {
				// Repeat index 0 makes the pattern loop from its start until cancel is called.
				vibrator.vibrate(AlarmScheduler.intervals, 0);
			} else {
				vibrator.cancel();
			}
			autoStopHandler.removeMessages(1);
			// rings is a length in minutes, so 3 gives 1000 * 180 = 180000 ms before auto-stop; 0
			// means ringing until something stops it.
			if (rings != 0) {
				autoStopHandler.sendMessageDelayed(autoStopHandler.obtainMessage(1), 1000L * (rings * 60));
			}
			// A repeated start for the same id only updates sound and vibration, so the
			// notification is built once per id.
			if (!id.equals(currentId)) {
				// Notification id 1 is shared with CallAlarm's plain notification, so it is
				// cancelled before startForeground reuses the id.
				currentId = id;
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
				// Alarms tied to a file open the editor and all others open the calendar; the data
				// URI carries the alarm id.
				Class<?> target = file == null ? CalendarActivity.class : FiiNote.class;
				Intent notificationIntent = new Intent(this, target);
				notificationIntent.setData(Uri.parse("fiinote_alarm://" + id));
				notificationIntent.setFlags(883458048);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = new Notification.Builder(this).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis())
						.setContentTitle(getString(R.string.alarm_notify)).setContentText("").setContentIntent(contentIntent).build();
				// The notification is made insistent and non-clearable, so it stays until the
				// service leaves foreground.
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;
				notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
				if (blink_led) {
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				}
				startForeground(1, notification);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// The call is routed to the legacy onStart; the returned value tells the system whether to
		// resend the last intent if it kills the service.
		return this.shouldRedeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}
}
