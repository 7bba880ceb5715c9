/*
 * Opens a cancellable single-choice restore dialog built from restore_options with no row
 * preselected; RestoreChoiceListener handles the tapped row.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;

final class RestoreClickListener implements View.OnClickListener
{
	private final Activity activity;
	final PreferencesPanel menu;

	RestoreClickListener(final PreferencesPanel menu,final Activity a) {
		super();
		this.menu=menu;
		this.activity = a;
	}
	@Override
	public final void onClick(View v)
	{
		final AlertDialog d = new AlertDialog.Builder(this.activity).setTitle(R.string.restore).setSingleChoiceItems(activity.getResources().getStringArray(R.array.restore_options), -1, new RestoreChoiceListener(this, activity)).setCancelable(true).create();
		// Tapping outside also closes the dialog, so leaving without a choice changes nothing.
		d.setCanceledOnTouchOutside(true);
		d.show();
	}
}
