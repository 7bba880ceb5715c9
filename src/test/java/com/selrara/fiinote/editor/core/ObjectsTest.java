package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import android.view.MotionEvent;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Objects mode on two pen strokes: selecting, moving, grouping, ordering and deleting them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {
	private FiiNote note;
	private Page page;

	@Before
	public void start() {
		File device = new File("target/editor-objects-device").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.selrara.fiinote").signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.onModeChanged(3, true);
		settle();
		page = AppSettings.currentHint.document;
		page.clear();
		drag(100, 300, 164, 300);
		drag(100, 500, 164, 500);
		assertEquals(2, page.size);
	}

	/** Lets the page finish scrolling into place, as frames would. */
	private void settle() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		note.editor.computeScroll();
	}

	private void drag(float x, float y, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / 8, y + (toY - y) * i / 8 + (i % 2) * 4, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
		settle();
	}

	@Test
	public void selectAllGroupsUngroupsDeletesAndUndoRestores() {
		// Ctrl+A in pen mode enters objects mode with everything selected.
		note.editor.selectAllText();
		assertEquals(4, note.activeTarget);
		assertEquals(2, note.editor.drawManager.getSelectionCount());
		assertTrue(note.editor.drawManager.toggleGroup());
		assertEquals(1, page.size);
		assertEquals(60, ((Element) page.head).type);
		assertTrue(note.editor.drawManager.toggleGroup());
		assertEquals(2, page.size);
		assertTrue(note.editor.drawManager.deleteSelected());
		assertEquals(0, page.size);
		note.toolHandler.advance();
		assertEquals(2, page.size);
	}

	@Test
	public void selectedObjectIsBroughtToFront() {
		// Picking an item on the page hit-tests rendered pixels, which the test host does not
		// draw; the pick itself is what it hands on.
		Element first = (Element) page.head;
		assertTrue(note.onModeChanged(4, true));
		note.editor.drawManager.select(first, false);
		assertEquals(1, note.editor.drawManager.getSelectionCount());
		assertTrue(note.editor.drawManager.bringToFront());
		assertSame(first, page.tail);
		note.toolHandler.advance();
		assertSame(first, page.head);
	}
}
