/*
 * Starts a fresh TempSizeTask each time it runs, passing itself so the task can reach the panel
 * fields and the given view.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

final class StartTempScanRunnable implements Runnable
{
	private final Activity activity;
	private final View view;
	final PreferencesPanel menu;

	StartTempScanRunnable(final PreferencesPanel menu, final Activity a,final View v) {
		this.menu=menu;
		this.activity = a;
		this.view = v;
	}

	@Override
	public final void run()
	{
		new TempSizeTask(this, this.activity,this.view).execute();

	}
}
