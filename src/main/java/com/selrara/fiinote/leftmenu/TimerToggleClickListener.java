/*
 * Turns auto-sync on or off from an image toggle. On stores 120000 ms and starts SyncThread
 * scheduling, and off stores 0. The interval spinner is then hidden when auto-sync is 0 and moved
 * to the entry for the saved minutes.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.transfer.SyncThread;

final class TimerToggleClickListener implements View.OnClickListener {

	private final Spinner spinner;
	private final ImageView toggleView;
	private final Activity activity;
	TimerToggleClickListener(PreferencesPanel preferencesPanel, ImageView view, Spinner spinner, Activity activity) {
		toggleView = view;
		this.spinner = spinner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		toggleView.setSelected(!toggleView.isSelected());
		AppSettings.setAutoSync(toggleView.isSelected()?120000:0);
		if (toggleView.isSelected())
		{
			SyncThread.prepare();
			SyncThread.schedule();
		}
		spinner.setVisibility(AppSettings.load(activity).autoSync==0?View.GONE:View.VISIBLE);
		// 120000 ms / 60 / 1000 = 2, so turning on looks up the spinner index for 2 minutes, and
		// turning off looks up 0.
		spinner.setSelection(PreferencesPanel.indexOfAutoSyncTime(AppSettings.load(activity).autoSync/60/1000));
	}
}
