package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.fileops.AppSettings;

final class ReminderTypeListener implements AdapterView.OnItemSelectedListener {

	ReminderTypeListener(PreferencesPanel preferencesPanel) {
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int pos, long id) {
		// Positions map through autoSaveDelays, so this spinner's items must follow that table's
		// order.
		AppSettings.setAutoSave(PreferencesPanel.autoSaveDelays[pos]);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
