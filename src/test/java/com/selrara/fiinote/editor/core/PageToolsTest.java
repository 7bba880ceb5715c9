package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.search.FindHelper;

/**
 * Text boxes, FPT frames and find in page, on the page the main activity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
	private FiiNote note;

	@Before
	public void start() {
		File device = new File("target/editor-tools-device").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.selrara.fiinote").signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		AppSettings.currentHint.document.clear();
	}

	private void settle() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		note.editor.computeScroll();
	}

	@Test
	public void tapOnEmptySpaceCreatesATextBoxThatKeepsItsText() {
		note.editor.setText("");
		note.onModeChanged(5, true);
		settle();
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
		assertEquals(View.VISIBLE, note.editor.textBoxManager.textBox.getVisibility());
		// Typed as the keyboard does, into the box's own text.
		note.editor.textBoxManager.textBox.getText().append("boxed");
		note.onModeChanged(0, true);
		Element item = (Element) AppSettings.currentHint.document.tail;
		assertTrue(item instanceof TextBox2);
		assertEquals("boxed", ((TextBox2) item).text.toString());
	}

	@Test
	public void fptShowsNumberedFramesAndStepsThroughThem() {
		for (int i = 0; i < 2; i++) {
			Box frame = new Box();
			frame.bounds = new RectF(10, 10 + 300 * i, 200, 200 + 300 * i);
			AppSettings.currentHint.document.marks.add(frame, true);
		}
		note.onModeChanged(6, true);
		ViewGroup numbers = (ViewGroup) note.findViewById(R.id.fpt_numbers);
		assertEquals(2, numbers.getChildCount());
		assertTrue(note.editor.keyNavigator.nextPage());
		assertTrue(numbers.getChildAt(0).isSelected());
		assertTrue(note.editor.keyNavigator.nextPage());
		assertTrue(numbers.getChildAt(1).isSelected());
		assertFalse(numbers.getChildAt(0).isSelected());
		note.editor.keyNavigator.previousPage();
		assertTrue(numbers.getChildAt(0).isSelected());
	}

	@Test
	public void findSelectsMatchesAndItsBarStepsNextAndPrevious() {
		note.onModeChanged(1, true);
		note.editor.setText("one two one");
		FindHelper.search(note, 0, 0, "one", 0, false);
		assertEquals(0, note.editor.getSelectionStart());
		assertEquals(3, note.editor.getSelectionEnd());
		// The bar offers "previous" on its OK button and "next" on its cancel button.
		note.findViewById(R.id.sb_cancel).performClick();
		assertEquals(8, note.editor.getSelectionStart());
		note.findViewById(R.id.sb_ok).performClick();
		assertEquals(0, note.editor.getSelectionStart());
	}
}
