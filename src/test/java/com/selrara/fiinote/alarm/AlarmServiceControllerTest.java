/*
 * Checks that a stop asked for right after bind, before the connection is delivered, is held and
 * carried out once the main looper runs the connection.
 */
package com.selrara.fiinote.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceControllerTest {

	@Test
	public void stopAskedBeforeTheServiceConnectsStopsTheRingingAlarm() {
		AlarmService service = Robolectric.setupService(AlarmService.class);
		// Makes bindService connect to this service instance's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AlarmService.class), service.onBind(null));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlarmServiceController controller = new AlarmServiceController(activity);

		controller.bind();
		controller.stopService();
		// The connection has not run yet, so the service is still going.
		assertFalse(shadowOf(service).isStoppedBySelf());
		// Idling delivers the connection, and the held stop then takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
