/*
 * Runs when the user confirms a backup. It closes the dialog and waits for the sync thread to go
 * idle. It then picks the directories to archive from the backup type and passes them to
 * TemplateArchive.startExport, which writes the zip to the chosen file.
 */
package com.selrara.fiinote.backup;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.TemplateArchive;
import com.selrara.fiinote.transfer.SyncThread;

import java.io.File;

final class BackupConfirmListener implements DialogInterface.OnClickListener 
{
	BackupConfirmListener(Context context, int backupType, File backupFile) 
	{
		this.context=context;
     this.backupType = backupType;
	  this.backupFile=backupFile;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
       dialog.cancel();
       SyncThread.waitIdle();
       final File[] dirs;
       // showBackupDialog passes 1 to 3. Type 3 archives both directories, type 2 only the
       // third-party directory, and any other value only the note directory.
       if(backupType==3)
    	   dirs=new File[] {new File(AppSettings.load(context).appDir),new File(AppSettings.thirdPartyDir)};
       else if(backupType==2)
    	   dirs=new File[] {new File(AppSettings.thirdPartyDir)}; 
       else
    	   dirs=new File[] {new File(AppSettings.load(context).appDir)};
       
       TemplateArchive.startExport(context, dirs, backupFile.getAbsolutePath(), R.string.backuped_to_, null);
	}
	
	private final Context context;
	private final int backupType;
	private final File backupFile;
  }
