/*
 * Makes backups and restores notes and third-party data. A restore reads a zip stream in
 * RestoreTask under a progress dialog, and RestoreTask keeps the replaced directories as
 * "last_fiinote" and "last_fiinote_3rdparty" in the restore temp folders. restoreLastBackup swaps
 * those copies with the live directories, so calling it again swaps them back. Backups go through
 * a confirm dialog whose OK button runs BackupConfirmListener.
 */
package com.selrara.fiinote.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.SyncThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public final class BackupRestore
{
	/**
	 * Set to true by RestoreOkListener once the user acknowledges a successful restore.
	 */
	public static boolean restoreDone;
	
	public static void restoreLastBackup(Activity activity)
	{
		SyncThread.waitIdle();
		final File notesFile, thirdPartyFile;
		final File lastNotesBackup = new File(AppSettings.load(activity).tempNoteDir + "restore/", "last_fiinote");
		final File lastThirdPartyBackup = new File(AppSettings.tempDir + "restore/", "last_fiinote_3rdparty");
		if(lastNotesBackup.exists())
		{
			// If the notes swap fails, nothing has moved yet, so it returns before touching the
			// third-party directory.
			if(!swapFiles(AppSettings.load(activity).appDir, lastNotesBackup.getAbsolutePath(), AppSettings.load(activity).tempNoteDir+"restore/tmp"))
			{
				Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return;
			}
			else
				notesFile = lastNotesBackup;
		}
		else notesFile = null;
		
		if(lastThirdPartyBackup.exists())
		{
			// Stop the file observer before its directory is swapped out. If this swap fails,
			// the observer is started again and an error is shown.
			AppSettings.load(activity).layout.observer.stopWatching();
			if(!swapFiles(AppSettings.thirdPartyDir, lastThirdPartyBackup.getAbsolutePath(), AppSettings.tempDir+"restore/tmp"))
			{
				AppSettings.load(activity).layout.observer.startWatching();
				Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				// A failed third-party swap still restarts the activity when the notes were
				// already swapped, because that change cannot be left half applied.
				if(notesFile == null) return;
				thirdPartyFile = null;
			}
			else
				thirdPartyFile = lastThirdPartyBackup;
		}
		else thirdPartyFile = null;
		
		if(notesFile == null && thirdPartyFile == null)
		{
			Toast.makeText(activity, R.string.no_data, Toast.LENGTH_LONG).show();
			return;
		}

		// The flag tells the restart whether the note directory was replaced.
		AppUtils.restartActivity(activity, notesFile != null);
	}
	
	public static void restoreFromStream(Activity activity, InputStream in, boolean isSetup)
	{
		SyncThread.waitIdle();
		
		AppSettings.load(activity).layout.observer.stopWatching();
		// The observer stays stopped while RestoreTask moves directories, and the dialog's maximum
		// progress is 100.
		ProgressTaskDialog td = new ProgressTaskDialog(
				activity,
				isSetup?R.string.prompt_processing:R.string.restore,
				100,null);
		td.setListener(new RestoreTask(activity, in, td, isSetup));
		td.show();
		
	}
	
	public static void restoreFromFile(Activity activity, String path)
	{
		FileInputStream in;
		try
		{
		 in = new FileInputStream(path);
		}
		catch(Exception e)
		{
			Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			// A ShareIn activity exists only to hand over the file, so it is closed when the file
			// cannot be opened.
			if(activity instanceof ShareIn) activity.finish(); 
			return;
		}
		
	  restoreFromStream(activity, in, false);
	}
	
	private static final String[] backupTypes={"notes","tpl","notes+tpl"};
	
	public static void showBackupDialog(Context context, String dir, int which)
	{
		// The name is the type prefix plus the sanitized current date, ending in ".b.zip", so
		// which = 1 gives "notes…b.zip". uniqueFile picks a name that does not clash in dir.
		final File backupFile = AppUtils.uniqueFile(dir, backupTypes[which-1]+AppUtils.sanitizeFileName(AppSettings.dateFormat.format(new Date())), ".b.zip");
		 
		new AlertDialog.Builder(context)
		.setTitle(R.string.prompt)
		.setMessage(context.getString(R.string.backup_to_).replace("%s",backupFile.getAbsolutePath()))
		.setCancelable(true)
		.setNegativeButton(android.R.string.cancel, new CancelListener())
		.setPositiveButton(android.R.string.ok, new BackupConfirmListener(context,which,backupFile))
		.show();
	}
	
	/**
	 * Checks the same two paths that restoreLastBackup uses. AppSettings.load is given a null
	 * context here.
	 */
	public static boolean hasLastBackup()
	{
	 	return 
	 	     new File(
	 	     AppSettings.tempDir + "restore/", "last_fiinote_3rdparty").exists() 
	 	     ||
	 	     new File(
	 	    		 AppSettings.load((Context) null).tempNoteDir + "restore/", "last_fiinote").exists();
	}
	
	/**
	 * Exchanges f1 and f2 through tmp: f1 moves to tmp, f2 to f1, then tmp to f2. It returns true
	 * only when f2 reached f1. If that move fails, tmp is moved back to f1. A missing f1 skips the
	 * first rename, and a failed first rename returns false with nothing moved.
	 */
	private static boolean swapFiles(String f1, String f2, String tmp)
	{
		boolean result=false;
		AppUtils.deleteRecursive(new File(tmp));
		
		final File fa = new File(f1);
		if(!fa.exists() || fa.renameTo(new File(tmp)))
		{
			if(!new File(f2).renameTo(new File(f1)))
				new File(tmp).renameTo(new File(f1));
			else
			{
				new File(tmp).renameTo(new File(f2));
				result=true;
			}
		}
		
		return result;
	}
	
   public static void renameCalendarBackup(Activity context) {
		File dir = new File(AppSettings.load(context).appDir + "calendar/");
		File[] existing = dir.listFiles();
		// Only a single sample page is renamed; anything else is left as restored.
		if (null != existing && existing.length == 1) {
			Calendar c = Calendar.getInstance();
			// The month is not zero-padded, so a March page becomes "<year>-3.ntc".
			existing[0].renameTo(new File(dir, 
		                                              String.valueOf(c.get(Calendar.YEAR)) + '-' +
		                                    		  String.valueOf(c.get(Calendar.MONTH) + 1) +     
		                                              ".ntc"));
		}
	}
}
