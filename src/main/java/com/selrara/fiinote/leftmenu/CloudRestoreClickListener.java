/*
 * Shows a cancellable single-choice dialog whose rows are the backup_options strings plus one
 * restore-from-cloud entry; CloudOptionChoiceListener acts on the tapped row.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;

final class CloudRestoreClickListener implements View.OnClickListener
{
	private final Activity activity;
	final PreferencesPanel menu;
	CloudRestoreClickListener(final PreferencesPanel menu,final Activity a) {
		super();
		this.menu=menu;
		this.activity = a;
	}
	@Override
	public final void onClick(View v)
	{
		final String[] resarr = this.activity.getResources().getStringArray(R.array.backup_options);
		// The copy is one slot longer, so the cloud entry lands at the last index, just after the
		// backup options.
		final String[] cloud = new String[resarr.length+1];
		System.arraycopy(resarr, 0, cloud, 0, resarr.length);
		cloud[cloud.length-1]=this.activity.getString(R.string.restore_from_cloud);
		final AlertDialog dialog = new AlertDialog.Builder(this.activity)
		.setTitle(R.string.run_cloud)
		.setSingleChoiceItems(cloud, -1, new CloudOptionChoiceListener(this, this.activity))
		.setCancelable(true)
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
