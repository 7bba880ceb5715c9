/*
 * Duplicates the named notes by calling copyNotes with its last flag true, off the UI thread, then
 * shows a toast with the outcome. Afterwards it refreshes whichever screen started it: the browser
 * reloads its list and the editor redraws its view. Other contexts get only the toast.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNote;

final class DuplicateTask implements BackgroundTask
{

	private final Context context;
	private final String names[];
	private final NoteIndex store;
	private final String path;

	DuplicateTask(Context context, String names[], NoteIndex noteindex, String path)
	{
		super();
		this.context = context;
		this.names = names;
		store = noteindex;
		this.path = path;
	}

	@Override
	public final Object runInBackground()
	{
		return NoteManager.copyNotes(context, names, store, path, true);
	}

	@Override
	public final void onResult(Object obj)
	{
		Boolean status = (Boolean)obj;
		// A null result is treated like false, so only an explicit true shows the duplicate
		// message.
		if(status == null || !status.booleanValue())
			Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, R.string.duplicate, Toast.LENGTH_LONG).show();
		if(context instanceof BrowserActivity)
			((BrowserActivity)context).reloadAdapter(false, true);
		else
		if(context instanceof FiiNote)
			((FiiNote)context).editor.invalidate();
	}
}
