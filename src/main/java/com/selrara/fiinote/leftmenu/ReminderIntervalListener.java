/*
 * Saves the power time chosen on a spinner. In the editor activity it also has keyHandler reapply
 * settings. Example: position 3 gives 3*5*60*1000 = 900000 ms, and position 0 gives 0.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class ReminderIntervalListener implements AdapterView.OnItemSelectedListener {

	private final Activity activity;

	ReminderIntervalListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int pos, long id) {
		// Each spinner step is five minutes
		AppSettings.setPowerTime(pos*5*60*1000);
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).keyHandler.applySettings();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
