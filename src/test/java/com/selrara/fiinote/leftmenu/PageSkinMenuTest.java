package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

/** The page skin menu, opened from the editor's left menu (MENU key, then "skin"). */
@RunWith(RobolectricTestRunner.class)
public class PageSkinMenuTest {

	@Test
	public void lineSpacingAndGridTypeChangeThePage() {
		TestDevice.mount("editor-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		note.findViewById(R.id.skin).performClick();

		SeekBar spacing = (SeekBar) note.findViewById(R.id.lineSpacingSeekbar);
		int index = AppSettings.currentHint.getLineSpacingIndex() == 0 ? 1 : 0;
		spacing.setProgress(index);
		shadowOf(spacing).getOnSeekBarChangeListener().onStopTrackingTouch(spacing);
		assertEquals(index, AppSettings.currentHint.getLineSpacingIndex());
		assertEquals(AppSettings.lineScales[index], note.editor.getLineSpacingMultiplier(), 0.001f);

		Spinner grid = (Spinner) note.findViewById(R.id.grid_type);
		int style = AppSettings.currentHint.getLineStyle() == 2 ? 3 : 2;
		grid.getOnItemSelectedListener().onItemSelected(grid, null, style - 1, style - 1);
		assertEquals(style, AppSettings.currentHint.getLineStyle());
		assertTrue(AppSettings.currentHint.dirty);
	}
}
