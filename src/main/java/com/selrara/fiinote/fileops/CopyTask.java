/*
 * Copies the named notes into a target path on a background task, then reports the outcome on the
 * UI thread. It shows a success or error toast and, when the context is the browser screen,
 * reloads its list. The copy goes through NoteManager.copyNotes with its last flag false; the
 * duplicate task passes true.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.BackgroundTask;

final class CopyTask implements BackgroundTask
{

	private final Context context;
	private final String names[];
	private final NoteIndex store;
	private final String path;

	CopyTask(Context context, String names[], NoteIndex noteindex, String path)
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
		return NoteManager.copyNotes(context, names, store, path, false);
	}

	@Override
	public final void onResult(Object obj)
	{
		Boolean status = (Boolean)obj;
		// A null result counts as failure, so only an explicit true shows the copied message.
		if(status == null || !status.booleanValue())
			Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, R.string.copied, Toast.LENGTH_LONG).show();
		if(context instanceof BrowserActivity)
			((BrowserActivity)context).reloadAdapter(false, true);
	}
}
