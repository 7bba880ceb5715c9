/*
 * Background save job. runInBackground marks a FiiNoteBase context idle and calls saveIfDirty with
 * undo modification disabled. onResult then shows an error for a false or null result and a saved
 * message only when showSuccess is set, and runs onDone in both cases.
 */
package com.selrara.fiinote.io;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNoteBase;

final class SaveTask implements BackgroundTask
{
	private final AutoSaver autoSaver;
	private final Context context;
	private final boolean showSuccess;
	private final Runnable onDone;
	SaveTask(AutoSaver autoSaver,Context context,boolean showSuccess,Runnable onDone)
	{
		this.autoSaver=autoSaver;
		this.context=context;
		this.showSuccess=showSuccess;
		this.onDone=onDone;
	}
	private Boolean saveNow()
	{
		try
		{
			if(context instanceof FiiNoteBase)((FiiNoteBase)context).isIdle=true;
			return autoSaver.saveIfDirty(true,false);
		}
		finally
		{
			// This sits in finally so the saving flag is cleared even when saving throws.
			autoSaver.setSaving(false);
		}
	}
	@Override
	public final Object runInBackground()
	{
		return saveNow();
	}
	@Override
	public final void onResult(Object result)
	{
		Boolean success=(Boolean)result;
		if(success==null||!success)
		{
			AppUtils.showMessage(context, R.string.prompt_save_err);
		}
		else if(showSuccess)
		{
			AppUtils.showMessage(context, R.string.saved);
		}
		onDone.run();
	}
}
