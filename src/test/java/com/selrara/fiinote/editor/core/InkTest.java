package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.EquationSpan;

/**
 * Pen strokes on the note page: handwriting that becomes ink characters and paint strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class InkTest {
	private FiiNote note;

	@Before
	public void start() {
		File device = new File("target/editor-ink-device").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.selrara.fiinote").signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	/** A pen stroke from (x, y) to the right, sent to the given view. */
	private static void stroke(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 8 * i, y + (i % 2) * 6, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 64, y, 0));
	}

	private int inkCharacters() {
		Spanned text = note.editor.getText();
		return text.getSpans(0, text.length(), EquationSpan.class).length;
	}

	@Test
	public void handwritingOnThePageBecomesInkAtTheCaretAfterAPause() {
		AppSettings.load(note).handwriteMode = 0;
		note.onModeChanged(2, true);
		note.editor.setText("ab");
		note.editor.setSelection(1);
		stroke(note.editor, 100, 100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals('\ufffc', note.editor.getText().charAt(1));
		assertTrue(inkCharacters() > 0);
	}

	@Test
	public void handwritingPanelCommitsItsInkOnOk() {
		AppSettings.load(note).handwriteMode = 4;
		note.onModeChanged(2, true);
		note.editor.selectionController.show();
		stroke(note.findViewById(R.id.inner_rect), 30, 20);
		assertEquals(0, inkCharacters());
		note.findViewById(R.id.hwok).performClick();
		assertTrue(inkCharacters() > 0);
	}

	@Test
	public void paintStrokeIsAddedToThePageAndUndoRemovesIt() {
		note.onModeChanged(3, true);
		int before = AppSettings.currentHint.document.size;
		// The page scrolls into place first; a touch during that scroll only stops it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		note.editor.computeScroll();
		stroke(note.editor, 100, 300);
		assertEquals(before + 1, AppSettings.currentHint.document.size);
		note.toolHandler.advance();
		assertEquals(before, AppSettings.currentHint.document.size);
	}
}
