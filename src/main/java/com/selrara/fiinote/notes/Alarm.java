/*
 * Holds one reminder and handles its binary storage, display text, date matching and scheduling
 * with the system AlarmManager. A negative one in year, month, day or hour means "unset": no year
 * gives a yearly alarm, no month as well gives a monthly one, and a nonzero weekMask gives a
 * weekly alarm that ignores the date. readFrom and writeTo use the same field order, followed by
 * one byte of flag bits. schedule builds a broadcast PendingIntent keyed by the alarm's key, then
 * registers it as a one-off, repeating or daily alarm depending on which fields are set.
 */
package com.selrara.fiinote.notes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selrara.fiinote.R;
import com.selrara.fiinote.alarm.CallAlarm;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.CalendarUtil;
import com.selrara.fiinote.io.ListNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class Alarm extends ListNode implements Comparable
{
	public String label, file, sound;
	public int hour, minute, offset, ringtone, weekMask, year, month, day;
	public boolean snooze, volume=true, vibrate, autoDismiss = true, silent, light;
	public final String key;

	private Alarm (String key) { this.key = key; }
	/**
	 * Without showTime, hour is set to -1, so isSet stays false until a time is given.
	 */
	public Alarm(Calendar cal, boolean showTime, int ringIndex, boolean volume)
	{
		key = NoteEntry.newId();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		if (showTime)
		{
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
		}
		else hour = -1;
		this.volume = volume;
		ringtone = ringIndex;
	}
	public static Alarm readFrom(InputStream is, byte[] buf) { try {
		// Version bytes 0 and 1 are accepted. Version 0 has no offset byte, so offset keeps 0.
		int v = is.read(); if (v > 1) throw new Exception ();
		Alarm a = new Alarm (AppUtils.readString(is));
		a.file = AppUtils.readString(is);
		a.label = AppUtils.readShortString(is, buf);
		a.sound = AppUtils.readShortString(is, buf);
		a.year = AppUtils.readShort(is, buf);
		// The byte cast turns a stored 255 back into -1, so an unset month, day, hour or minute
		// survives the round trip (-1 & 0xff = 255, and (byte) 255 = -1).
		a.month = (byte) is.read();
		a.day = (byte) is.read();
		a.hour = (byte) is.read();
		a.minute = (byte) is.read();
		if (v > 0) a.offset = is.read();
		a.weekMask = is.read();
		a.ringtone = is.read();
		int v2 = AppUtils.readByte(is);
		a.volume = (ALARM_VOLUME == (v2 & ALARM_VOLUME));
		a.vibrate = (ALARM_VIBRATE == (v2 & ALARM_VIBRATE));
		a.autoDismiss = (ALARM_DISMISS == (v2 & ALARM_DISMISS));
		a.snooze = (ALARM_SNOOZE == (v2 & ALARM_SNOOZE));
		a.silent = (ALARM_SILENT == (v2 & ALARM_SILENT));
		a.light = (ALARM_LIGHT == (v2 & ALARM_LIGHT));
		return a;
	}catch (Throwable e) { throw rethrow(e); }}

	/**
	 * Writes version 1 in the same field order readFrom expects. Writing hour or minute as -1
	 * stores its low byte, 255.
	 */
	public final void writeTo(OutputStream os, byte[] buf) throws IOException
	{
		os.write(1);
		AppUtils.writeShortString(os, key);
		AppUtils.writeShortString(os, file);
		AppUtils.writeString(os, label, buf);
		AppUtils.writeString(os, sound, buf);
		AppUtils.writeShort(os, (short) year, buf);
		os.write(month & 0xff);
		os.write(day & 0xff);
		os.write(hour);
		os.write(minute);
		os.write(offset);
		os.write(weekMask);
		os.write(ringtone);
		int v = 0;
		if (volume) v |= ALARM_VOLUME;
		if (vibrate) v |= ALARM_VIBRATE;
		if (autoDismiss) v |= ALARM_DISMISS;
		if (snooze) v |= ALARM_SNOOZE;
		if (silent) v |= ALARM_SILENT;
		if (light) v |= ALARM_LIGHT;
		os.write(v);
	}
	public transient int index = -1;
	
	// Bits of the stored flags byte
	private static final int ALARM_VOLUME = 1, ALARM_VIBRATE = 1<<1, ALARM_DISMISS = 1<<2, ALARM_SNOOZE = 1<<3, ALARM_SILENT = 1<<4, ALARM_LIGHT = 1<<5;
	/**
	 * True only when not in beep mode and there is vibration or a sound.
	 */
	public final boolean hasAlert() { return !silent && (vibrate || sound != null); }
	public final boolean isSoundOnly() { return label == null && weekMask == 0 && !vibrate && sound != null && !silent; }
	public final void clearDate() { offset = 0; minute = hour = day = month = year = -1; weekMask = 0; }
	/**
	 * Falls back from the label, to the title of the linked note, to the untitled string.
	 */
	public final String getTitle (Context c)
	{
		if (label != null) return label;
		if (file != null)
		{
			NoteEntry e = NoteManager.findNote(file, (NoteIndex) null);
			if (e != null)
			{
				String s = e.getTitle(false);
				if (s != null) return s;
			}
		}
		return c.getString(R.string.untitled);
	}
	public final String describeSound(Context c)
	{
		String beep = c.getString(R.string.beep), ring = c.getString(R.string.alarm_ring), vibrate = c.getString(R.string.alarm_vibrate);
		if (silent) return beep;
		if (sound == null) return !this.vibrate ? (light ? c.getString(R.string.light) : c.getString(R.string.silent)) : vibrate;
		else return this.vibrate ? new StringBuilder (ring).append ("+").append (vibrate).toString() : ring;
	}
	
	/**
	 * Weekly alarms and alarms without a day show their weekdays. A monthly alarm shows only the
	 * day number. A yearly alarm shows month and day. A one-off alarm shows its full formatted
	 * date.
	 */
	public final String getDateText()
	{
		return (weekMask != 0 || day == -1) ? AppUtils.flagsToString(weekMask) : month == -1 ? Integer.toString(day) :
			(year == -1 ? AppUtils.formatMonthDay(AppSettings.load((Context) null).dateFormatIndex == 1, month, day) : AppSettings.dateFormat.format(getDateTime()));
	}
	/**
	 * The month is 0-based here and is passed 1-based to dayOfWeek. For repeating dates, a stored
	 * day past the month's end matches its last day. For example, day 31 with currentLast 28
	 * matches on day 28, since 31 > 28 and 28 == currentLast.
	 */
	public final boolean matchesDay(int year, int month, int day, int currentLast)
	{
		if (this.weekMask != 0) return (this.weekMask & (1 << CalendarUtil.dayOfWeek(year, month + 1, day))) != 0;
		if (this.year == -1) return (this.month == -1 || this.month == month) && (this.day == day || this.day > day && day == currentLast);
		return this.year == year && this.month == month && this.day == day;
	}
	// Same date (or weekdays) and same hour and minute, offset not included
	public final boolean isSameTime(Alarm al)
	{
		if (this == al) return true;
		return this.hour == al.hour && this.minute == al.minute && (weekMask != 0 ? this.weekMask == al.weekMask : (this.year == al.year && this.month == al.month && this.day == al.day));
	}
	/**
	 * Carries whole hours from minute plus offset. For example, 9:50 with offset 20 gives 70 / 60
	 * = 1, so the result is 10.
	 */
	public final int adjustedHour()
	{
		int tMinutes = minute + offset;
		return hour + (tMinutes / 60);
	}
	/**
	 * Returns false when there is no date or time, or when a one-off time is not after the given
	 * moment. Returns true when an alarm is already registered and overwrite is false.
	 */
	public final boolean schedule(AlarmManager alMgr, Context c, int year, int month, int day, int hour, int minute, boolean overwrite)
	{
		if (!isSet()) return false;
		Intent intent = new Intent(c, CallAlarm.class);
		// The key in the data URI keeps each alarm's PendingIntent distinct, because intent
		// matching compares data but not extras.
		intent.setData(Uri.parse("fiinote_alarm://"+key));
		// FLAG_NO_CREATE only looks up an existing registration and returns null if there is none.
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (pi != null)
		{
			if (overwrite) alMgr.cancel(pi);
			else return true;
		}
		if (isBefore(year, month, day, hour, minute)) return false;
		if (file != null) intent.putExtra("FILE", file);
		// Passes the weekday mask and the date and time fields as one comma-separated string.
		intent.putExtra("WEEK", new StringBuilder(Integer.toString(weekMask)).append(",").append(this.year).append(",").
			append(this.month).append(",").append(this.day).append(",").append(this.hour).append(",").append(this.minute).toString());
		intent.putExtra("VOL", volume);
		intent.putExtra("VIB", vibrate);
		intent.putExtra("BP", silent);
		intent.putExtra("LT", light);
		intent.putExtra("RING", ringtone);
		intent.putExtra("SND", sound == null ? "" : sound);
		intent.putExtra("SNZ", snooze);
		pi = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (this.weekMask == 0)
		{
			long timeMs = getDateTime().getTime();
			// A monthly alarm and a yearly alarm each get a repeating registration with their own
			// interval. Only a dated alarm is set once.
			if (this.month == -1) alMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeMs, 20 * 24 * 60 * 60 * 1000L, pi);
			else if (this.year == -1) alMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeMs, 360 * 24 * 60 * 60 * 1000L, pi);
			else alMgr.set(AlarmManager.RTC_WAKEUP, timeMs, pi);
			Log.d("FreeNote", "[Alarm set after]"+ ((timeMs - System.currentTimeMillis()) / 1000 / 60) +" minutes");
		}
		else
		{
			GregorianCalendar alCal = new GregorianCalendar(); alCal.set(Calendar.HOUR_OF_DAY, this.hour); alCal.set(Calendar.MINUTE, this.minute); alCal.set(Calendar.SECOND, 0); alCal.set(Calendar.MILLISECOND, 0);
			// DAY_OF_WEEK minus one gives 0 for Sunday through 6 for Saturday, matching the
			// weekMask bit numbers.
			GregorianCalendar curCal = new GregorianCalendar(); int curDay = curCal.get(Calendar.DAY_OF_WEEK) - 1;
			alCal.set(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
			boolean onToday = false;
			if ((weekMask & (1 << curDay)) == (1 << curDay))
			{
				// Today counts only if its bit is set and the alarm time, in seconds of the day,
				// is still ahead of now.
				if (alCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + alCal.get(Calendar.MINUTE) * 60 - (curCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + curCal.get(Calendar.MINUTE) * 60 + curCal.get(Calendar.SECOND)) > 0) onToday = true;
			}
			// Scans the following seven weekdays and wraps past Saturday. For example, on Friday
			// (5) with only Monday (bit 1) set, the days checked are 6, then 0, then 1, so 3 days
			// are added. The seventh step reaches today's weekday next week.
			if (!onToday) for (int nextDay = curDay + 1; nextDay < curDay + 8; nextDay++)
			{
				int checkDay = nextDay > 6 ? nextDay - 7 : nextDay;
				if ((weekMask & (1 << checkDay)) == (1 << checkDay))
				{
					alCal.add(Calendar.DAY_OF_MONTH, nextDay - curDay);
					break;
				}
			}
			long timeMs = alCal.getTimeInMillis();
			// Once placed on its first weekday, the alarm repeats every 24 hours.
			alMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeMs, 24 * 60 * 60 * 1000L, pi);
			Log.d("FreeNote", "[Alarm set after]"+ ((timeMs - curCal.getTimeInMillis()) / 1000 / 60) +" minutes");
		}
		return true;
	}
	public final boolean isSet() { return (day != -1 || weekMask != 0) && hour != -1; }
	// Compares on a coarse scale of 12 months of 32 days each
	public final boolean isBefore(int year, int month, int day, int hour, int minute)
	{
		// Only one-off dated alarms can be before. Counting months as 32 days and years as 12
		// months keeps the order right, because day ≤ 31 and month ≤ 11. For example, January 31
		// gives 31 and February 1 gives 33. An equal time counts as before.
		return (this.weekMask == 0 && this.year != -1) && (this.year * 12 * 32 * 24 * 60l) + (this.month * 32 * 24 * 60l) + (this.day * 24 * 60l)
			+ (this.hour * 60 + this.minute) <= (year * 12 * 32 * 24 * 60l) + (month * 32 * 24 * 60l) + (day * 24 * 60l) + (hour * 60 + minute);
	}
	public final Date getDateTime() { return computeDate(year, month, day, hour, minute); }
	/** False for a one-off alarm whose time is not after cal; repeating alarms stay pending. */
	public final boolean isPending(Calendar cal)
	{
		return !isBefore(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}
	public final boolean isSameAs (Alarm other)
	{
		// Each pair of string checks treats two nulls as equal and a null against a non-null as
		// different.
		return this == other || (isSameTime(other)
			&& (label == null || label.equals(other.label))
			&& (label != null || other.label == null)
			&& (file == null || file.equals(other.file))
			&& (file != null || other.file == null)
			&& ( sound == null || sound.equals (other.sound))
			&& ( sound != null || other.sound == null)
			&& offset == other.offset
			&& volume == other.volume
			&& vibrate == other.vibrate
			&& silent == other.silent
			&& light == other.light
			&& ringtone == other.ringtone
			&& autoDismiss == other.autoDismiss
			&& snooze == other.snooze
		);
	}
	/**
	 * The hour is ignored. Weekly alarms and alarms without a year never match.
	 */
	public final boolean matchesCalendar(Calendar cal)
	{
		return this.weekMask == 0 && cal.get(Calendar.YEAR) == this.year && cal.get(Calendar.MONTH) == this.month && cal.get(Calendar.DAY_OF_MONTH) == this.day;
	}
	public final void setDate (int year, int month, int day) { weekMask = 0; this.year = year; this.month = month; this.day = day; }
	@Override public final Object clone () { return copy(); }
	@Override public final int compareTo(Object obj) { Alarm al = (Alarm) obj;
		if (this == al) return 0;
		// Orders by minute of day plus offset. The date is not used.
		long v = (this.hour * 60 + this.minute + offset) - (al.hour * 60 + al.minute + al.offset);
		return v == 0 ? 0 : (v < 0 ? -1 : 1);
	}
	/**
	 * Keeps the same key and index, so the copy refers to the same stored alarm.
	 */
	public final Alarm copy()
	{
		Alarm anew = new Alarm(this.key);
		anew.index = index;
		anew.label = label;
		anew.file = file;
		anew.year = year;
		anew.month = month;
		anew.day = day;
		anew.hour = hour;
		anew.minute = minute;
		anew.offset = offset;
		anew.weekMask = weekMask;
		anew.volume = volume;
		anew.vibrate = vibrate;
		anew.silent = silent;
		anew.light = light;
		anew.sound = sound;
		anew.ringtone = ringtone;
		anew.autoDismiss = autoDismiss;
		anew.snooze = snooze;
		return anew;
	}
	
	public final static Date computeDate(int year, int month, int day, int hour, int minute)
	{
		// Returns null for alarms without a day.
		if (day == -1) return null; else
		{
			Calendar tCal = Calendar.getInstance();
			// Day 1 is set first so that setting the month cannot roll over. Without it, setting
			// February on the 31st would move the date into March.
			tCal.set(Calendar.DAY_OF_MONTH, 1);
			if (year != -1) tCal.set(Calendar.YEAR, year);
			if (month != -1) tCal.set(Calendar.MONTH, month);
			tCal.set(Calendar.DATE, day);
			if (hour != -1) { tCal.set(Calendar.HOUR_OF_DAY, hour); tCal.set(Calendar.MINUTE, minute); tCal.set(Calendar.SECOND, 0); }
			// Without a year, step to the next occurrence at least 10 seconds ahead; short months fall back to their last day
			if (year == -1) for (;;)
			{
				// A day past the month's end rolls into the next month. Setting day 1 and going
				// back one day returns to the intended month's last day. For example, day 31 in
				// April becomes May 1, then April 30.
				if (day != tCal.get(Calendar.DATE)) { tCal.set(Calendar.DATE, 1); tCal.add(Calendar.DATE, -1); }
				if (tCal.getTimeInMillis() >= System.currentTimeMillis() + 10000) break;
				if (month == -1) tCal.add(Calendar.MONTH, 1);
				else tCal.add(Calendar.YEAR, 1);
				tCal.set(Calendar.DATE, day);
			}
			return tCal.getTime();
		}
	}

	/**
	 * The unchecked cast to T lets a checked exception pass up the stack without being declared.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
}
