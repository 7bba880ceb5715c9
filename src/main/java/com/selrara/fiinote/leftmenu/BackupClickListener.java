/*
 * Opens a cancellable single-choice backup dialog listing the backup_options strings;
 * BackupChoiceListener handles the tapped row and dismisses the dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;

final class BackupClickListener implements View.OnClickListener
{
	private final Activity activity;
	final PreferencesPanel menu;
	BackupClickListener(final PreferencesPanel menu,final Activity a) {
		super();
		this.menu=menu;
		this.activity = a;
	}
	@Override
	public final void onClick(View v)
	{
		final AlertDialog d = new AlertDialog.Builder(this.activity)
		.setTitle(R.string.backup)
		.setSingleChoiceItems(activity.getResources().getStringArray(R.array.backup_options), -1, new BackupChoiceListener(this, activity))
		.setCancelable(true)
		.create();
		// Tapping outside also closes the dialog, so leaving without a choice starts nothing.
		d.setCanceledOnTouchOutside(true);
		d.show();
	}
}
