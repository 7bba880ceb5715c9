package com.selrara.fiinote.editor.topmenu;

import static org.junit.Assert.assertEquals;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * The top bar's page menu and colour dropdown, as their buttons open them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBarTest {
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("topbar-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	/** The list of the drop-down menu shown last. */
	private static ListView shownList() {
		View v = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		while (!(v instanceof ListView))
			v = ((ViewGroup) v).getChildAt(0);
		return (ListView) v;
	}

	@Test
	public void colourDropdownSetsThePenColourAndEntersPenMode() {
		// The pen tool's colour button asks for the pen list (false, false).
		MenuScrollView.showColorMenu(note.toolbarMenu.menuGroup, note.toolbarMenu.otherMenuButton, false, false);
		ListView list = shownList();
		// Each recent colour is listed as "# RRGGBB".
		String item = list.getAdapter().getItem(2).toString();
		list.performItemClick(null, 2, 2);
		assertEquals(3, note.activeTarget);
		assertEquals(item.substring(2), Integer.toHexString(note.colorPicker.getCurrentColor()).toUpperCase().substring(2));
	}
}
