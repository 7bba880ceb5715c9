/*
 * Maps the spinner position through autoSyncMinutes to milliseconds and saves the result as the
 * auto-sync interval. SyncThread is prepared and rescheduled only when setAutoSync returns true.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.transfer.SyncThread;

final class TimerIntervalListener implements AdapterView.OnItemSelectedListener {

	TimerIntervalListener(PreferencesPanel preferencesPanel) {
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int pos, long id) {
		// Example: a table entry of 10 becomes 10*60*1000 = 600000 ms.
		if (AppSettings.setAutoSync(PreferencesPanel.autoSyncMinutes[pos]*60*1000))
		{
			SyncThread.prepare();
			SyncThread.schedule();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
