/*
 * Handles a pick in the backup dialog by passing a request code for the chosen row to
 * ActivityResultHandler.runWithPathOptions, along with the storage paths and the saved export
 * path, then dismisses the dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

final class BackupChoiceListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	final com.selrara.fiinote.leftmenu.BackupClickListener owner;
	BackupChoiceListener(final BackupClickListener owner,final Activity a) {
		super();
		this.owner=owner;
		this.activity = a;
	}
	
	@Override
	public final void onClick(final DialogInterface d, final int which)
	{
		// Row 0 maps to 20, row 1 to 21, and any other row to 22.
		ActivityResultHandler.runWithPathOptions(activity,which==0?20:which==1?21:22,null,false,NoteManager.storagePaths(),AppSettings.load(activity).exportPath);
		d.dismiss();
	}
}
