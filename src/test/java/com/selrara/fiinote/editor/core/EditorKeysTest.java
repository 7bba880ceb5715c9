package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.pm.Signature;
import android.view.KeyEvent;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Keys reaching the note page in keyboard mode, on the editor the main activity inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorKeysTest {
	private FiiNote note;

	@Before
	public void start() {
		File device = new File("target/editor-core-device").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.selrara.fiinote").signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.onModeChanged(1, true);
	}

	private boolean press(int keyCode, int meta) {
		return note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
	}

	@Test
	public void ctrlZUndoesAndCtrlYRedoesAnEdit() {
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
		note.editor.setText("ab");
		note.editor.setSelection(1);
		press(KeyEvent.KEYCODE_TAB, 0);
		assertEquals("a\tb", note.editor.getText().toString());
	}
}
