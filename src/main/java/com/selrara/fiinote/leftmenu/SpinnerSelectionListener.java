/*
 * Stores the date format chosen by spinner position. In the editor activity it also refreshes the
 * page views, so shown dates pick up the new format. Other activities only save it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	private final Activity activity;

	SpinnerSelectionListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int pos, long id) {
		AppSettings.setDateFormat(activity, pos);
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).refreshPageViews();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
