/*
 * Saves the Wi-Fi-only sync setting from a spinner: position 0 turns it on and any other position
 * turns it off.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.fileops.AppSettings;

final class BooleanSpinnerListener implements AdapterView.OnItemSelectedListener {

	/**
	 * The panel argument is not kept.
	 */
	BooleanSpinnerListener(PreferencesPanel preferencesPanel) {
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int pos, long id) {
		AppSettings.setOnlyWifiSync(pos==0);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
