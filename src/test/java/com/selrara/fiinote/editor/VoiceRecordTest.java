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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.LinkSpan;
import com.mpatric.mp3agic.Mp3File;
import com.selrara.fiirecorder.IRecordService;
import com.selrara.fiirecorder.RecordService;

/**
 * The voice recording bar driving the recorder app's service (its stand-in) over the binder; the
 * recording inserted on the page plays from its link.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
	@Test
	public void recordingStoppedAndInsertedIsLinkedToThePageAndPlaysFromIt() throws Exception {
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
		note.editor.setText("");

		note.tipManager.startRecord();
		// The system hands the START message to the recorder app's service.
		Intent start = Shadows.shadowOf(app).getNextStartedService();
		assertEquals("START", start.getStringExtra("MSG"));
		service.onStartCommand(start, 0, 1);
		note.tipManager.refreshState();
		assertEquals(3, note.topMenu.getVisibleId());

		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		// The bar's stop button stops the recorder and shows what was recorded.
		note.findViewById(R.id.cmd_ok_txt).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(note.tipManager.recordService.isRecording());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());

		// Insert links the recording to the page; its link plays it in the audio bar.
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Spanned text = note.editor.getText();
		LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
		assertEquals(1, links.length);
		String path = AppSettings.currentHint.getAttachDir() + links[0].text;
		// The host's player reads the length off the file the recorder wrote.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo((int) new Mp3File(path).getLengthInMilliseconds(), 0));
		links[0].onClick(note.editor);
		assertEquals(View.VISIBLE, note.findViewById(R.id.audio_bar).getVisibility());
		assertEquals(View.VISIBLE, note.findViewById(R.id.audio_pause).getVisibility());
		assertEquals(3, note.sidePanel.duration);
		// The recording's one part starts at its first second.
		assertEquals(Arrays.asList(0L), note.sidePanel.pageOffsets);
	}
}
