package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Keys and touches reaching the note page, on the editor the main activity inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorKeysTest {
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("editor-core-device");
		TestDevice.signPackage();
		// A fresh device restores the sample notes in background tasks first: run them at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	private boolean press(int keyCode, int meta) {
		return note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
	}

	@Test
	public void ctrlZUndoesAndCtrlYRedoesAnEdit() {
		note.onModeChanged(1, true);
		note.editor.setText("hello world");
		note.editor.setSelection(0, 5);
		note.applyEditResult(false);
		assertEquals(" world", note.editor.getText().toString());
		press(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals("hello world", note.editor.getText().toString());
		press(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON);
		assertEquals(" world", note.editor.getText().toString());
	}

	@Test
	public void tabIsTypedAtTheCaret() {
		note.onModeChanged(1, true);
		note.editor.setText("ab");
		note.editor.setSelection(1);
		press(KeyEvent.KEYCODE_TAB, 0);
		assertEquals("a\tb", note.editor.getText().toString());
	}

	@Test
	public void longPressOnTheViewedPageOpensItForEditing() {
		assertEquals(0, note.activeTarget);
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(note.editor.longPressHandler.isTriggered());
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100, 0));
		assertNotEquals(0, note.activeTarget);
	}
}
