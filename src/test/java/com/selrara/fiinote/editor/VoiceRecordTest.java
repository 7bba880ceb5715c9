package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiirecorder.IRecordService;
import com.selrara.fiirecorder.RecordService;

/**
 * The voice recording bar driving the recorder app's service (its stand-in) over the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
	@Test
	public void recordingShowsTheLiveBarAndItsStopButtonStopsTheRecorder() throws Exception {
		TestDevice.mount("record-device");
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The recorder app is installed: its service answers the editor's bind.
		RecordService service = Robolectric.buildService(RecordService.class).create().get();
		Intent bind = new Intent(IRecordService.class.getName()).setPackage("com.selrara.fiirecorder");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.selrara.fiirecorder", RecordService.class.getName()), service.onBind(bind));
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		ShadowLooper.idleMainLooper();

		note.tipManager.startRecord();
		// The system hands the START message to the recorder app's service.
		Intent start = Shadows.shadowOf(app).getNextStartedService();
		assertEquals("START", start.getStringExtra("MSG"));
		service.onStartCommand(start, 0, 1);
		note.tipManager.refreshState();
		assertEquals(3, note.topMenu.getVisibleId());

		// The bar's stop button stops the recorder and shows what was recorded.
		note.findViewById(R.id.cmd_ok_txt).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(note.tipManager.recordService.isRecording());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
