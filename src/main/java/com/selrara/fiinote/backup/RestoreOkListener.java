/*
 * Closes the "restore done" dialog and restarts the activity. The restart is told whether notes
 * were replaced, judged by RestoreTask.notesFile not being null. It then sets
 * BackupRestore.restoreDone.
 */
package com.selrara.fiinote.backup;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.io.AppUtils;

final class RestoreOkListener implements DialogInterface.OnClickListener 
{
	RestoreOkListener(RestoreTask restoreTask, Activity activity)
	{
	  this.restoreTask=restoreTask;
	  this.activity=activity;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
       dialog.cancel();
       AppUtils.restartActivity(activity, restoreTask.notesFile != null);
       BackupRestore.restoreDone = true;
	}
	
	final RestoreTask restoreTask;
	private final Activity activity;
}
