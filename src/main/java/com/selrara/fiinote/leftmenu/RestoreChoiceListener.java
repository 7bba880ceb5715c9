/*
 * Acts on a pick in the restore dialog and dismisses it first. Row 0 calls
 * BackupRestore.restoreLastBackup; any other row calls runWithPathOptions with request code 19,
 * the "*.zip" pattern, true and the saved export path.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.backup.BackupRestore;

final class RestoreChoiceListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	final com.selrara.fiinote.leftmenu.RestoreClickListener owner;

	RestoreChoiceListener(final RestoreClickListener owner,final Activity a) {
		super();
		this.owner=owner;
		this.activity = a;
	}
	
	@Override
	public final void onClick(final DialogInterface d, final int which)
	{
		d.dismiss();
		if(which == 0)
			BackupRestore.restoreLastBackup(activity);
		else
			ActivityResultHandler.runWithPathOptions(activity,19,"*.zip",true,null,AppSettings.load(activity).exportPath);
	}
}
