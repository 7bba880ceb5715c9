package com.selrara.fiinote.fileops;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.alarm.CallAlarm;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.CalendarUtil;
import com.selrara.fiinote.io.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Singleton store for the alarm list and the single snoozed alarm, persisted in "alarm.nta" under
 * the app directory; list access is guarded by the inherited lock.
 */
public final class AlarmScheduler extends FileCache {

	/** Alternating durations in milliseconds, starting with 0. */
	public static final long[] intervals = {0, 1500L, 927L, 1500L, 927L, 1500L, 927L, 1500L};
	
	private static AlarmScheduler instance;

	public static AlarmScheduler getInstance()
	{
		return instance;
	}
	
	/**
	 * Nicely formatted time interval, useful for showing to end user
	 * @param b whether hours and minutes are to be highlighted.
	 */
	public static final CharSequence formatRemaining(Context context, long diff, boolean b)
	{
		// Anything under one second shows as "in 1 sec". Otherwise, for example, 3725000 ms gives
		// 1 hour, 2 minutes; the seconds text is used only when hours and minutes are both 0.
		if(diff < 1000)
			return context.getString(R.string.in_1sec);
		
		CharSequence prompt;
		long sec = diff/1000;
		long hour = sec/3600;
		sec -= hour*3600;
		long min = sec/60;
		sec -= min*60;

		if(hour != 0 || min != 0)
		{
			if(!b)
			{
				prompt = context.getString(R.string.in_hours_minutes_)
					.replace("%1", hour+"")
					.replace("%2", min+"");
			}else
			{
				SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.in_hours_minutes_));
				SpannableStringBuilder hourText = SpanUtils.createColoredText(""+hour, hour==0?Color.GRAY:Color.GREEN);
				SpannableStringBuilder minText = SpanUtils.createColoredText(""+min, min==0?Color.GRAY:Color.GREEN);
				// Each placeholder is replaced in place so the colour spans survive; "%2" is
				// searched after "%1" is replaced because the indices shift.
				int index = TextUtils.indexOf(text, "%1");
				text.replace(index, index+2, hourText);
				index = TextUtils.indexOf(text, "%2");
				text.replace(index, index+2, minText);
				prompt = text;
			}
		}else
		{
			prompt = context.getString(R.string.in_seconds_).replace("%d", ""+sec);
		}
		
		return prompt;
	}
	
	/** Dismiss currently shown alarm from the activity context */
	public static void dismissAlarm(Activity activity)
	{
		if(activity instanceof FiiNote)
			((FiiNote)activity).alarmCenter.stopService();
		else if(activity instanceof CalendarActivity)
			((CalendarActivity)activity).alarmScheduler.stopService();
		
		// Clearing the intent data keeps the same alarm from being handled again for this
		// activity; notification id 1 is cancelled with it.
		activity.getIntent().setData(null);
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
	}
	
	/** Load or reload alarm settings from file. */
	public static boolean reload(Context ctx)
	{
		boolean b;
		
		if(instance == null)
			instance = new AlarmScheduler();
		
		File f = new File(AppSettings.load(ctx).appDir+"alarm.nta");
		// If loading fails the singleton is dropped, so getInstance returns null until a later
		// reload succeeds.
		if(!instance.loadIfChanged(ctx, f))
		{
			instance = null;
			return b = false;
		}
		
		return b = true;
	}

	private NodeList alarms = new NodeList();
	private Alarm snoozed;
	
	private static final transient boolean[] dayMarks = new boolean[31];

	public final Alarm removeById(Context ctx, String key)
	{
		synchronized(lock)
		{
			Alarm alarm = findById(key);
			if(alarm != null)
			{
				// The follower is read before removal so the caller gets the alarm after the
				// removed one, or null if it was last.
				Alarm next = (Alarm)alarm.next;
				alarms.remove(alarm);
				refreshStatus();
				
				AppSettings settings = AppSettings.load(null);
				if(!writeFile(settings.appDir, settings.appDir+"alarm.nta", "alarm"))
					Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return next;
			}
		}
		return null;
	}
	
	/**
	 * Removes and returns the listed Alarm that is equivalent to the specified alarm
	 */
	public final Alarm removeAlarm(Alarm alarm)
	{
		Alarm me;
		synchronized(lock)
		{
			me = findEquivalent(alarm);
			if(me != null)
			{
				alarms.remove(me);
				refreshStatus();
			}
			return me;
		}
	}
	
	/**
	 * Find the last Alarm with the specified fileName
	 */
	public final Alarm findByFile(String fileName)
	{
		synchronized(lock)
		{
			Alarm a = (Alarm)alarms.tail;
			while(a != null)
			{
				if(fileName.equals(a.file))
					return a;
				
				a = (Alarm)a.prev;
			}
			return null;
		}
	}
	
	/** Adds the alarm, or puts it in place of the listed alarm with the same key, and saves the list. */
	public final void addOrUpdate(Context ctx, Alarm alarm)
	{
		Alarm me; 
		
		synchronized(lock)
		{
			// Scanning from the tail while counting down from size makes index the 1-based
			// position of the match, e.g. a match at the tail of 3 alarms gets 3.
			int index = alarms.size;
			me = (Alarm)alarms.tail;
			while(me != null)
			{
				if(alarm.key.equals(me.key))
				{
					alarm.index = index;
					NodeList alarms = this.alarms;
					// The new alarm takes over the old node's slot. The neighbours are relinked
					// first, then the new alarm copies the old links, and only then are the old
					// links cleared; any other order loses the neighbours.
					if(me != alarm)
					{
						if(me == alarms.head)
							alarms.head = alarm;
						else
							me.prev.next = alarm;
						if(me == alarms.tail)
							alarms.tail = alarm;
						else
							me.next.prev = alarm;
						alarm.next = me.next;
						alarm.prev = me.prev;
						me.prev = me.next = null;
					}
					
					AppSettings settings = AppSettings.load(null);
					if(!writeFile(settings.appDir, settings.appDir+"alarm.nta", "alarm"))
						Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
					return;
				}
				
				index --;
				me = (Alarm)me.prev;
			}
			
			this.alarms.addLast(alarm);
			// Appended alarms are numbered 1-based, matching refreshStatus.
			alarm.index = this.alarms.size;
			
			if(writeFile(AppSettings.load(null).appDir, AppSettings.load(null).appDir+"alarm.nta", "alarm")) // save
				return;
		}
		Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	}
	
	/* Load alarms from internal file */
	@Override protected final void parseContent(byte[] data) 
	{
		try
		{
			ByteArrayInputStream source = new ByteArrayInputStream(data);
			// Layout: version byte 0, unsigned 16-bit count, that many alarms, then flag byte 1
			// followed by the snoozed alarm, or any other flag meaning none. Any other version is
			// rejected.
			int typeVer = source.read();
			if(typeVer != (int)0)
				throw new Exception();

			synchronized(lock)
			{
				byte[] rte = new byte[8];
				int count = AppUtils.readUnsignedShort(source, rte);
				int i = 0;
				
				Alarm a;
				while(i < count)
				{
					a = Alarm.readFrom(source, rte);
					// Alarms are appended to whatever the list already holds.
					alarms.addLast(a);
					
					i++;
				}
				
				int snoozable = source.read();
				if(snoozable == (int)1)
				{
					snoozed = Alarm.readFrom(source, rte);
				}else
				{
					snoozed = null;
				}
			}
		}catch(Throwable t){
			// pass any failure on to the caller unchanged
			throw sneakyThrow(t);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// Generic cast lets checked exceptions pass through without being declared; erasure means
		// no cast happens at runtime.
		throw (T) t;
	}
	
	/**
	 * Update alarm for all existing alarms.
	 * This operation is synchronous.
	 * @param reset Whether to reset all existing alarms scheduled in system's AlarmManager. 
	 * @param silent Whether to skip the broadcast on reset; the alarm intent is still broadcast when
	 * at least one alarm was set and has an alert.
	 * @return true if at least one alarm was set and has an alert
	 */
	public final boolean updateAlarms(Context ctx, AlarmManager alarmManager, boolean reset, boolean silent)
	{
		// One snapshot of the current time is used for every alarm so all are judged against the
		// same minute.
		final Calendar cal = Calendar.getInstance();
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		final int minute = cal.get(Calendar.MINUTE);
		
		boolean set = false;
		synchronized(lock)
		{
			Alarm alarm = (Alarm)alarms.head;
			while(alarm != null)
			{
				if(alarm.schedule(alarmManager, ctx, year, month, day, hour, minute, reset))
					if(alarm.hasAlert())
						set = true;
				alarm = (Alarm)alarm.next;
			}
		}
		
		// && binds tighter: broadcast when a non-silent reset was asked for, or whenever an alarm
		// with an alert was set.
		if(reset && !silent || set)
		{
			Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
			intent.putExtra("alarmSet", set);
			ctx.sendBroadcast(intent);
		}
		
		return set;
	}
	
	/**
	 * Get all scheduled alarms on the given day, sorted.
	 */
	public final Alarm[] getAlarmsOnDate(final int year, final int month, final int day)
	{
		// last day of the given month
		final Calendar alarmDate = Calendar.getInstance();
		// Day 1 of the next month minus one day gives the month's length, e.g. month 1 in a leap
		// year gives 29; month 11 rolls into January of the next year.
		alarmDate.set(year, month+1, 1);
		alarmDate.add(Calendar.DAY_OF_MONTH, -1);
		
		final int lastDay = alarmDate.get(Calendar.DAY_OF_MONTH);

		synchronized(lock)
		{
		// Two passes: count first to size the array exactly, then fill it.
		int count = 0;
		Alarm alarm = (Alarm)alarms.head;
		while(alarm != null)
		{
			if(alarm.matchesDay(year, month, day, lastDay))
				count ++;
			alarm = (Alarm)alarm.next;
		}
		
		final Alarm[] result = new Alarm[count];
		count = 0;
		alarm = (Alarm)alarms.head;
		while(alarm != null)
		{
			if(alarm.matchesDay(year, month, day, lastDay))
				result[count++] = alarm;
			
			alarm = (Alarm)alarm.next;
		}
		
		// Order comes from Alarm's own comparison.
		Arrays.sort(result);
		return result;
		}
	}
	
	/**
	 * Mark the days of the given month that have alarms.
	 * @return a shared array, one entry per day of month
	 */
	public final boolean[] getMarkedDays(final int year, final int month)
	{
		// The returned array is shared and overwritten by every call; index is day-1.
		Arrays.fill(dayMarks, false);
		
		// last day of the given month
		final Calendar alarmDate = Calendar.getInstance();
		alarmDate.set(year, month+1, 1);
		alarmDate.add(Calendar.DAY_OF_MONTH, -1);
		
		final int lastDay = alarmDate.get(Calendar.DAY_OF_MONTH);
		
		synchronized(lock)
		{
		
		Alarm alarm = (Alarm)alarms.head;
		while(alarm != null)
		{
			// Only alarms with autoDismiss set are marked.
			if(!alarm.autoDismiss)
			{
				alarm = (Alarm)alarm.next;
				continue;
			}
			// date alarm that is not in the given month
			if(alarm.weekMask == 0 &&
					(alarm.year != year && alarm.year != -1 ||
					alarm.month != month && alarm.month != -1 || alarm.day == -1))
			{
				alarm = (Alarm)alarm.next;
				continue;
			}
			// weekly alarm: mark every matching weekday
			if(alarm.weekMask != 0)
			{
				// The month is passed 1-based here.
				int dow = CalendarUtil.dayOfWeek(year, month+1, 1);
				for(int i=0; i<7; i++)
				{
					int flag = 1 << i; // weekday
					if((alarm.weekMask&flag) == flag)
					{
						// First date of weekday i in the month's first week; it may be 0 or
						// negative. For example, with dow 3 and i 1 it is -1, so days 6, 13, 20
						// and 27 get marked.
						int day = i + (1-dow);
						for(int k=0; k<6; k++)
						{
							if(k*7+day <= 0) continue;
							
							if(k*7+day>31) break; // past the last possible day
							else
								dayMarks[k*7+day-1] = true;
						}
					}
				}
			}else
			{
				// days past the end of the month fall on the last day
				if(alarm.day > lastDay)
					dayMarks[lastDay-1] = true;
				else
					dayMarks[alarm.day-1] = true;
			}
			alarm = (Alarm)alarm.next;
		}
		
		}
				
		return dayMarks;
	}
	
	public final Alarm findEquivalent(Alarm a)
	{
		synchronized(lock)
		{
			Alarm me = (Alarm)alarms.head;
			while(me != null)
			{
				if(a.isSameAs(me))
					return me;
				me = (Alarm)me.next;
			}
			return null;
		}
	}
	
	public final Alarm findById(String key)
	{
		synchronized(lock)
		{
			Alarm me = (Alarm)alarms.head;
			while(me != null)
			{
				if(key.equals(me.key))
					return me;
				me = (Alarm)me.next;
			}
			return null;
		}
	}
	
	public static void clearInstance()
	{
		instance = null;
	}
	
	private static void broadcastAlarmChanged(Context ctx)
	{
		Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
		intent.putExtra("alarmSet", true);
		ctx.sendBroadcast(intent);
	}

	/**
	 * Reset all alarm broadcasts in the alarm manager.
	 */
	@Override protected final void reset(Context ctx) 
	{
		// Cancel the pending broadcast of every alarm.
		AlarmManager amanager = (AlarmManager) ctx.getSystemService(Activity.ALARM_SERVICE);
		final Intent i = new Intent(ctx, CallAlarm.class);
		
		synchronized(lock)
		{
			Alarm alarm = (Alarm)alarms.head;
			PendingIntent sender;
			while(alarm != null)
			{
				// PendingIntent matching ignores extras, so the data URI with the alarm key is
				// what identifies each alarm's broadcast. FLAG_NO_CREATE only looks one up, and
				// null means nothing is pending.
				i.setData(Uri.parse("fiinote_alarm://"+alarm.key));
				sender = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_NO_CREATE);
				if(sender != null)
					amanager.cancel(sender);
				
				alarm = (Alarm)alarm.next;
			}
			
			// The snoozed alarm and the list are cleared only after every pending broadcast is
			// cancelled, since the cancelling needs the keys.
			snoozed = null;
			alarms.clear();
			refreshStatus();
		}
	}
	
	/** Cancel an existing alarm on the system. */
	public final void cancelOne(Context ctx, Alarm alarm)
	{
		// Tell system manager to stop the specified broadcast
		AlarmManager amanager = (AlarmManager) ctx.getSystemService(Activity.ALARM_SERVICE);
		
		final Intent i = new Intent(ctx, CallAlarm.class);
		
		i.setData(Uri.parse("fiinote_alarm://"+alarm.key));
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_NO_CREATE);
		if(sender != null)
		{
			amanager.cancel(sender);
			notifyIfNoneEnabled(ctx);
		}
	}
	
	/** Serialize alarms and the snoozed alarm */
	@Override protected final byte[] serialize() 
	{
		synchronized(lock)
		{
		// Nothing to store yields null, as does any write failure.
		if(snoozed == null && alarms.size == 0)
			return null;
		
		try{
			ByteArrayOutputStream data = new ByteArrayOutputStream(1024);
			data.write(0); // first store version, which is 0
			byte[] rte = new byte[8];
			
			// The count is written as 16 bits and read back unsigned, so the list must not exceed
			// 65535 alarms.
			AppUtils.writeShort(data, (short)alarms.size, rte);
			
			Alarm a = (Alarm)alarms.head;
			while(a != null)
			{
				a.writeTo(data, rte);
				a = (Alarm)a.next;
			}
			
			if(snoozed == null)
				data.write(0);
			else
			{
				data.write(1);
				snoozed.writeTo(data, rte);
			}
			return data.toByteArray();
		}catch(Exception e){
		}
		}
		
		return null;
	}
	
	/**
	 * Find the alarm that comes before given alarm. 
	 * If not found, return null
	 */
	public final Alarm findPrevious(String key)
	{
		synchronized(lock)
		{
			Alarm a = findById(key);
			if(a != null)
				return (Alarm)a.prev;
			return null;
		}
	}
	
	public final String scheduleAlarm(Context ctx, Alarm alarm)
	{
		AlarmManager amanager = (AlarmManager) ctx.getSystemService(Activity.ALARM_SERVICE);
		
		final Intent i = new Intent(ctx, CallAlarm.class);
		i.setData(Uri.parse("fiinote_alarm://"+alarm.key));
		
		if(alarm.file != null)
			i.putExtra("FILE", alarm.file);
		
		// Schedule fields are passed as one comma-separated string: weekMask, year, month, day,
		// hour, minute.
		i.putExtra("WEEK", alarm.weekMask+","+alarm.year+","+alarm.month+","+alarm.day+","+alarm.hour+","+alarm.minute);
		
		i.putExtra("VOL", alarm.volume);
		i.putExtra("VIB", alarm.vibrate);
		i.putExtra("BP", alarm.silent);
		i.putExtra("LT", alarm.light);
		i.putExtra("RING", alarm.ringtone);
		i.putExtra("SND", alarm.sound==null?"":alarm.sound);
		i.putExtra("SNZ", alarm.snooze);
		
		// FLAG_UPDATE_CURRENT keeps one pending broadcast per key and replaces its extras when
		// rescheduled.
		PendingIntent sender = PendingIntent.getBroadcast(
				ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String toast = null;
		
		if(alarm.weekMask == 0)
		{
			Date date = alarm.getDateTime();
			if(date != null)
			{
				long when = date.getTime();
				long at = System.currentTimeMillis();
				// Month -1 and year -1 mark repeating alarms; only a fixed one-off date is refused
				// when already past, and then null is returned. A null date also yields null.
				// A month repeats every 30 days, as the yearly interval counts 12 of them.
				if(alarm.month == -1)
					amanager.setRepeating(AlarmManager.RTC_WAKEUP, when, 2592000000L, sender);
				else if(alarm.year == -1)
					amanager.setRepeating(AlarmManager.RTC_WAKEUP, when, 31104000000L, sender);
				else 
				{
					if(when < at)
					{
						Toast.makeText(ctx, R.string.alarm_past, Toast.LENGTH_LONG).show();
						notifyIfNoneEnabled(ctx);
						return null;
					}
					amanager.set(AlarmManager.RTC_WAKEUP, when, sender);
				}
				
				Log.d("FreeNote", "[Alarm set after]"+((when-at)/(1000)/60)+" minutes");
				
				if(alarm.hasAlert())
					broadcastAlarmChanged(ctx);
				
				// Build the prompt text
				toast = ctx.getString(R.string.alarm_prompt_2)
					.replace("%1", formatRemaining(ctx, when-at, false))
					.replace("%2", alarm.describeSound(ctx));
				if(alarm.month == -1)
					toast += "("+ctx.getString(R.string.monthly)+")";
				else if(alarm.year == -1)
					toast += "("+ctx.getString(R.string.yearly)+")";
			}
		}else
		{
			GregorianCalendar cal, now;
			cal = new GregorianCalendar();
			cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
			cal.set(Calendar.MINUTE, alarm.minute);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			now = new GregorianCalendar();
			// Weekday 0 is Sunday, and bit i of weekMask is weekday i.
			int weekday = now.get(Calendar.DAY_OF_WEEK)-1;
			
			cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			int weekFlag = 1<<weekday;
			// A time equal to now counts as passed, so the alarm moves to a later day.
			if((alarm.weekMask&weekFlag) != weekFlag // today is not one of the alarm's weekdays
					|| cal.get(Calendar.HOUR_OF_DAY)*60*60+cal.get(Calendar.MINUTE)*60 - now.get(Calendar.HOUR_OF_DAY)*60*60-now.get(Calendar.MINUTE)*60-now.get(Calendar.SECOND) <= 0)
			{
				int nextWeek;
				// The loop runs up to weekday+7, so a mask with only today's bit lands on the same
				// weekday next week. For example, on Friday (5) with only Monday's bit, d=8 wraps
				// to 1 and 3 days are added.
				for(int d=weekday+1; d<weekday+8; d++)
				{
					int w = d>6? d-7 : d;
					nextWeek = 1 << w;
					if((alarm.weekMask&nextWeek) == nextWeek)
					{
						cal.add(Calendar.DAY_OF_MONTH, d-weekday);
						break;
					}
				}
			}
				
			long when = cal.getTimeInMillis();
			long delta = when - now.getTimeInMillis();
				
			// Repeats every day from the first match.
			amanager.setRepeating(AlarmManager.RTC_WAKEUP, when, AlarmManager.INTERVAL_DAY, sender);
				
			Log.d("FreeNote", "[Alarm set after]"+(delta/(1000)/60)+" minutes");
				
			if(alarm.hasAlert())
				broadcastAlarmChanged(ctx);
				
			toast = ctx.getString(R.string.alarm_prompt_2)
				.replace("%1", formatRemaining(ctx, delta, false))
				.replace("%2", alarm.describeSound(ctx));
			toast += "("+AppUtils.flagsToString(alarm.weekMask)+")";
		}
		
		return toast;
	}
	
	public final void notifyIfNoneEnabled(Context ctx)
	{
		if(!refreshStatus())
		{
			// broadcast that no alarm is set
			Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
			intent.putExtra("alarmSet", false);
			ctx.sendBroadcast(intent);
		}
	}
	
	/**
	 * Returns the snoozed alarm, or the listed alarm with the same key, clears the snoozed mark
	 * and saves.
	 */
	public final Alarm takeSnoozed(Context ctx)
	{
		Alarm found;
		// The field is read before taking the lock; a null snapshot returns null without saving.
		Alarm snoozed = this.snoozed;
		if(snoozed == null)
		{
			found = null;
		}else
		{
			synchronized(lock)
			{
				found = snoozed;
				Alarm a = (Alarm)alarms.head;
				while(a != null)
				{
					// The listed alarm with the same key is returned in preference to the stored
					// snoozed copy.
					if(snoozed.key.equals(a.key))
					{
						found = a;
						break;
					}
					a = (Alarm)a.next;
				}
				
				// clear the snoozed mark
				this.snoozed = null;
				
				AppSettings settings = AppSettings.load(null);
				if(writeFile(settings.appDir, settings.appDir+"alarm.nta", "alarm"))
					return found;
			}
			// On save failure the alarm is still returned after the toast.
			Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
		
		return found;
	}
	
	public final void setSnoozed(Context ctx, Alarm a)
	{
		synchronized(lock)
		{
			snoozed = a;
			if(writeFile(AppSettings.load(null).appDir, AppSettings.load(null).appDir+"alarm.nta", "alarm"))
				return;
		}
		Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Renumbers all alarms and counts those before and not before now.
	 * @return true if an alarm not before now has an alert, otherwise false.
	 */
	public final boolean refreshStatus()
	{
		final Calendar cal = Calendar.getInstance();
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		final int minute = cal.get(Calendar.MINUTE);
		
		boolean hasEnabled = false;
		synchronized(lock)
		{
			enabledCount = 0;
			disabledCount = 0;

			Alarm alarm = (Alarm)alarms.head;
			// Indices are renumbered from 1 in list order.
			int index = 1;
			while(alarm != null)
			{
				alarm.index = index ++;
				// Alarms that are before now are counted in enabledCount; the rest go to
				// disabledCount, and only those can make the result true.
				if(alarm.isBefore(year, month, day, hour, minute))
					enabledCount++;
				else
				{
					if(alarm.hasAlert())
						hasEnabled = true;
					disabledCount++;
				}
				alarm = (Alarm)alarm.next;
			}
			return hasEnabled;
		}
	}
	
	public final Alarm getLast()
	{
		synchronized(lock)
		{
			return (Alarm)alarms.tail;
		}
	}
	
	/**
	 * Find next alarm according the current alarm key.
	 * If The given alarm is already the last on the list, null is returned
	 */
	public final Alarm findNext(String key)
	{
		synchronized(lock)
		{
			Alarm a = findById(key);
			if(a != null)
				return (Alarm)a.next;
			return null;
		}
	}
	
	public int enabledCount, disabledCount;
}
