/*
 * Saves the chosen orientation position and applies it to the activity. The requested orientation
 * is getOrientationValue() minus one, and it is set only when it differs from the current request.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.fileops.AppSettings;

final class OrientationSpinnerListener implements AdapterView.OnItemSelectedListener {

	private final Activity activity;
	OrientationSpinnerListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int pos, long id) {
		AppSettings.setOrientation(pos);
		// Example: if getOrientationValue() returns 1, the activity is asked for orientation 0,
		// unless 0 is already requested.
		if (AppSettings.load((Context)null).getOrientationValue()-1 != activity.getRequestedOrientation())
			activity.setRequestedOrientation(AppSettings.load((Context)null).getOrientationValue()-1);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
