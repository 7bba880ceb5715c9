/*
 * Each test mounts a storage folder, prepares NoteManager and reloads AlarmScheduler's shared
 * instance before saving an Alarm. The first and third tests mount the same folder, and every test
 * removes its alarm by key before it ends. Firing is done by handing a scheduled alarm's intent to
 * CallAlarm, and the prompts are answered through the latest AlertDialog.
 */
package com.selrara.fiinote.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.Alarm;

/**
 * An alarm saved as the alarm panel saves it is stored in alarm.nta and set in the AlarmManager;
 * when it fires, CallAlarm starts the ringing service and the calendar, whose alarm prompt
 * snoozes it (a new snooze alarm) or stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteAlarmTest {
	/**
	 * Fails when no alarm is scheduled; otherwise returns the intent held in the alarm's
	 * PendingIntent, which is what CallAlarm would receive.
	 */
	private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
		assertNotNull(alarm);
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void savedAlarmFiresRingsOpensTheCalendarAndSnoozes() {
		TestDevice.mount("alarm-device");
		Application app = RuntimeEnvironment.getApplication();
		NoteManager.prepare(app, true);
		AlarmScheduler.reload(app);
		Calendar in2h = Calendar.getInstance();
		in2h.add(Calendar.HOUR_OF_DAY, 2);
		Alarm alarm = new Alarm(in2h, true, 1, true);
		alarm.vibrate = true;
		AlarmScheduler.getInstance().addOrUpdate(app, alarm);
		// A non-null result shows the alarm was set in the AlarmManager.
		assertNotNull(AlarmScheduler.getInstance().scheduleAlarm(app, alarm));
		// The alarm is read back from alarm.nta.
		AlarmScheduler.clearInstance();
		assertTrue(AlarmScheduler.reload(app));
		// The key still finds the alarm after the instance was cleared and the file read again.
		assertNotNull(AlarmScheduler.getInstance().findById(alarm.key));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm is the one set two hours ahead; passing its intent to CallAlarm
		// fires it.
		Intent fired = intentOf(alarms.getNextScheduledAlarm());
		new CallAlarm().onReceive(app, fired);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		// The service learns which alarm rings from the key in the ID extra.
		assertEquals(alarm.key, service.getStringExtra("ID"));
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), prompt.getComponent().getClassName());

		// Building the calendar with the prompt intent brings up the alarm dialog.
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, prompt).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		long before = System.currentTimeMillis();
		// The neutral button snoozes.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		// Once answered, the prompt clears the data from the calendar's intent.
		assertNull(calendar.getIntent().getData());
		ShadowAlarmManager.ScheduledAlarm snooze = alarms.getNextScheduledAlarm();
		// A snooze has its own scheme in front of the same key.
		assertEquals("fiinote_snooze_alarm://" + alarm.key, intentOf(snooze).getDataString());
		// With a snooze time of 5 minutes, the trigger must be at least 300000 ms after the click.
		assertTrue(snooze.getTriggerAtMs() >= before + AppSettings.load(app).snoozeTime * 60000L);

		// The snooze rings again without the schedule checks; stop ends it.
		new CallAlarm().onReceive(app, intentOf(snooze));
		Intent again = shadowOf(app).getNextStartedActivity();
		// The snooze opens the calendar with the plain alarm scheme, not the snooze one.
		assertEquals("fiinote_alarm://" + alarm.key, again.getDataString());
		calendar.setIntent(again);
		// The calendar is already running, so the new intent is set and the prompt shown directly
		// instead of building the activity again.
		calendar.showAlarm(alarm.key);
		// The positive button stops the alarm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(calendar.getIntent().getData());
		AlarmScheduler.getInstance().removeById(app, alarm.key);
	}

	@Test
	public void weeklyAlarmIsSetForTheStartOfItsMinuteWhenSavedAndWhenReArmed() {
		TestDevice.mount("weekly-alarm-device");
		Application app = RuntimeEnvironment.getApplication();
		NoteManager.prepare(app, true);
		AlarmScheduler.reload(app);
		Calendar in2h = Calendar.getInstance();
		in2h.add(Calendar.HOUR_OF_DAY, 2);
		Alarm alarm = new Alarm(in2h, true, 1, true);
		// Sets the low seven bits of the mask, which makes the alarm weekly.
		alarm.weekMask = 0x7f;
		AlarmScheduler.getInstance().addOrUpdate(app, alarm);
		assertNotNull(AlarmScheduler.getInstance().scheduleAlarm(app, alarm));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// A trigger divisible by 60000 has zero seconds and milliseconds, even though in2h kept
		// the seconds of the current time.
		assertEquals(0, alarms.getNextScheduledAlarm().getTriggerAtMs() % 60000);
		// After a restart every stored alarm is set again.
		AlarmScheduler.getInstance().updateAlarms(app, (AlarmManager) app.getSystemService(Context.ALARM_SERVICE), true, true);
		assertEquals(0, alarms.getNextScheduledAlarm().getTriggerAtMs() % 60000);
		AlarmScheduler.getInstance().removeById(app, alarm.key);
	}

	@Test
	public void alarmWithoutATimeStaysUnsetWhenReadBack() {
		TestDevice.mount("alarm-device");
		Application app = RuntimeEnvironment.getApplication();
		NoteManager.prepare(app, true);
		AlarmScheduler.reload(app);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Without a time the alarm is not set, as the next line asserts.
		Alarm alarm = new Alarm(tomorrow, false, 1, true);
		assertFalse(alarm.isSet());
		AlarmScheduler.getInstance().addOrUpdate(app, alarm);
		// The alarm is read back from alarm.nta.
		AlarmScheduler.clearInstance();
		assertTrue(AlarmScheduler.reload(app));
		Alarm read = AlarmScheduler.getInstance().findById(alarm.key);
		// After the file round trip the hour is still -1 and the alarm still unset.
		assertEquals(-1, read.hour);
		assertFalse(read.isSet());
		AlarmScheduler.getInstance().removeById(app, alarm.key);
	}
}
