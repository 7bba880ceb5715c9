/*
 * Builds a bare activity, loads AppSettings and SyncState, sets the preferences layout and wires a
 * PreferencesPanel onto it, then checks what the panel's spinners store and which account views it
 * shows. The setup order matters: the sync key is cleared before the panel is constructed, so the
 * panel sees an unlinked account.
 */
package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesPanelTest {
	private Activity activity;

	@Before
	public void openPanel() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppSettings.load(activity);
		assertTrue(SyncState.load(activity));
		// an account that is not linked
		SyncState.getInstance().syncKey = null;
		activity.setContentView(R.layout.nest_menu_set_layout);
		new PreferencesPanel(activity);
	}

	private void select(int spinnerId, int position) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// The listener is called directly with the position, as a user pick would; the view
		// argument is null.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	@Test
	public void autoSaveSpinnerSetsTheDelayAndConnectionSpinnerTheWifiFlag() {
		// Position 1 stores 60 000 ms and position 4 stores 0. Each value is read back through
		// AppSettings.load.
		select(R.id.auto_save, 1);
		assertEquals(60 * 1000, AppSettings.load(activity).autoSave);
		select(R.id.auto_save, 4);
		assertEquals(0, AppSettings.load(activity).autoSave);
		select(R.id.set_internet_connection, 1);
		assertFalse(AppSettings.load(activity).onlyWifiSync);
		// the connection choice leaves the auto-save delay alone
		assertEquals(0, AppSettings.load(activity).autoSave);
	}

	@Test
	public void unlinkedAccountShowsTheLinkButtonAndHidesTheUserPanel() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.set_link).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.set_user_panel).getVisibility());
	}
}
