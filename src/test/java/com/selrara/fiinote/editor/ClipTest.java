package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.pm.Signature;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.BoldStyleSpan;

/**
 * The app's own clipboard: the pen popup's copy (applyEditResult(true)) and paste (ClipHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTest {
	private FiiNote note;

	@Before
	public void start() {
		File device = new File("target/editor-clip-device").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.selrara.fiinote").signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	@Test
	public void copiedBoldTextIsPastedWithItsStyle() {
		note.onModeChanged(1, true);
		note.editor.setText("bold plain ");
		note.editor.setSelection(0, 4);
		note.editor.textInput.toggleBold();
		note.applyEditResult(true);
		note.editor.setSelection(note.editor.length());
		note.undoHandler.paste();
		Spanned text = note.editor.getText();
		assertEquals("bold plain bold", text.toString());
		BoldStyleSpan[] bold = text.getSpans(11, 15, BoldStyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(11, text.getSpanStart(bold[0]));
	}

	@Test
	public void copiedObjectsArePastedOntoThePage() {
		note.onModeChanged(3, true);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		note.editor.computeScroll();
		AppSettings.currentHint.document.clear();
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 8; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 + 8 * i, 300 + (i % 2) * 6, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 164, 300, 0));
		assertEquals(1, AppSettings.currentHint.document.size);
		note.editor.selectAllText();
		note.applyEditResult(true);
		ShadowLooper.idleMainLooper();
		note.undoHandler.paste();
		ShadowLooper.idleMainLooper();
		assertEquals(2, AppSettings.currentHint.document.size);
	}
}
