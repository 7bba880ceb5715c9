/*
 * Restores a backup zip in the background. runInBackground extracts it into restore temp folders
 * and moves the current note and third-party directories aside as "last_" copies. It then moves
 * the extracted ones into place. onResult reads notesFile and thirdPartyFile to pick a message,
 * or, on first setup, to prepare notes and start ThumbnailTask.
 */
package com.selrara.fiinote.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateArchive;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.InputStream;

final class RestoreTask implements BackgroundTask 
{
				 /**
				  * These point at the extracted directories, or are null when the archive lacked
				  * that part or an exception occurred. onResult and RestoreOkListener read them
				  * after the background step.
				  */
				 File notesFile, thirdPartyFile;
	RestoreTask(Activity activity, InputStream in, ProgressTaskDialog td, boolean isSetup)
	{
		this.activity=activity;
		this.in=in;
		this.td=td;
		this.isSetup=isSetup;
	}

	private Boolean restoreData()
	{
		try {
			File base = new File(AppSettings.load(activity).tempNoteDir + "restore/");
			AppUtils.deleteRecursive(base);
			base.mkdirs();
			File tmp = new File(AppSettings.tempDir + "restore/");
			// When tempDir and tempNoteDir give the same restore folder, tmp is made the same
			// object as base, so the later base != tmp checks avoid deleting it twice.
			if(!tmp.equals(base))
			{
				AppUtils.deleteRecursive(tmp);
				tmp.mkdirs();
			}
			else
			   tmp=base;
			
			// A null result from extractZip counts as failure, and nothing has been moved yet at
			// that point.
			if(null==TemplateArchive.extractZip(in, base.getAbsolutePath(), "fiinote_3rdparty", tmp.getAbsolutePath(), td))
				return false;
			
			// On setup the bundled tpl.zip is extracted as well. A missing asset is ignored.
			if(isSetup)
			{
				try{
				  TemplateArchive.extractZip(activity.getAssets().open("tpl.zip"), base.getAbsolutePath(), "fiinote_3rdparty", tmp.getAbsolutePath(), null);
			}catch(Exception ex){/*Template not included*/}
			}
			notesFile = new File(base, "fiinote");
			thirdPartyFile = new File(tmp, "fiinote_3rdparty");
			
			if(notesFile.exists())
			{
				File old = new File(AppSettings.load(activity).appDir);
				if(old.exists())
				{
				  // The old note directory is kept as "last_fiinote" so that restoreLastBackup can
				  // swap it back.
				  if(!old.renameTo(new File(base, "last_fiinote")))
				  {
				  	AppUtils.deleteRecursive(base);
				  	if(base!=tmp)
				  	AppUtils.deleteRecursive(tmp);
					return false;
				  }
				}
				
				// If the new directory cannot be moved in, the old one is put back. notesFile
				// stays set, so onResult shows the save error rather than the restore error.
				if(!notesFile.renameTo(new File(AppSettings.load(activity).appDir)))
				{
					new File(base, "last_fiinote").renameTo(new File(AppSettings.load(activity).appDir));
					return false;
				}
				AppUtils.createNoMediaFile();
			} 
			else
				notesFile = null;
			
			if(thirdPartyFile.exists())
			{
				File old = new File(AppSettings.thirdPartyDir);
				if(old.exists())
			   if(!old.renameTo(new File(tmp, "last_fiinote_3rdparty")))
				{
					if(tmp!=base)
						AppUtils.deleteRecursive(tmp);
					return false;
				}
				if(!thirdPartyFile.renameTo(new File(AppSettings.thirdPartyDir)))
				{
					new File(tmp, "last_fiinote_3rdparty").renameTo(new File(AppSettings.thirdPartyDir));
					return false;
				}
			}
			else
				thirdPartyFile = null;
			
			// Neither part was in the archive, so the temp folders are cleared and onResult
			// reports a restore error.
			if(notesFile == null && thirdPartyFile == null)
			{
				AppUtils.deleteRecursive(base);
				if(tmp!=base)
				AppUtils.deleteRecursive(tmp);
				return false;
			}
			else if(isSetup)
			{
			  BackupRestore.renameCalendarBackup(activity);
			}
		} catch (Exception e) {
			// Clearing both makes onResult show the restore error for any exception.
			notesFile = null; thirdPartyFile = null;
			return false;
		}
		return true;
	}

	@Override
	public Object runInBackground() 
	{
		return restoreData();
	}

	@Override
	public void onResult(Object result) 
	{
		Boolean ok = (Boolean)result;
		// Outcomes: no data gives a restore error, success gives setup handling or the OK dialog,
		// and a partial failure gives a save error. The setup path shows no message on failure.
		if(notesFile == null && thirdPartyFile == null)
		{
			if (!isSetup) {
				Toast.makeText(activity, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
				if (activity instanceof ShareIn)
					activity.finish();
			}
		}
		else if (ok != null && ok) 
		{
			if(isSetup)
			{
				TemplateManager.getInstance().disableSaving();
				Handler handler = ((FiiNote)activity).handler;
				((FiiNote)activity).currentMode = NoteManager.prepare(activity, false);
				if(((FiiNote)activity).currentMode != 0)
				{
					NoteManager.resetAll();
					if(((FiiNote)activity).currentMode == 3)
					{
						((FiiNote)activity).onScrollSettled();
						activity.finish();
					}
					else if(((FiiNote)activity).currentMode == 2)
					{
						Dialogs.showAlert(activity, activity.getString(R.string.prompt_error), AppUtils.stackTraceToString(((FiiNote)activity).startupError));
					}
					else Dialogs.showPermissionError(activity, ((FiiNote)activity).currentMode);
				}
				else
				{
	        	ProgressTaskDialog td = new ProgressTaskDialog(
						activity,
						isSetup ? R.string.prompt_processing : R.string.restore,
						100, null);
	        	td.setListener(new ThumbnailTask(this,activity));
	        	td.show();
				}
			}
			else 
				
				new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.prompt_restore_ok)
				.setCancelable(false)
				.setNegativeButton(android.R.string.ok, new RestoreOkListener(this,activity))
				.show();
		} 
		else if (!isSetup) 
		{
			Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			if (activity instanceof ShareIn)
				activity.finish();
		}
	}

	private final Activity activity;
	private final InputStream in;
	private final ProgressTaskDialog td;
	private final boolean isSetup;
  }
