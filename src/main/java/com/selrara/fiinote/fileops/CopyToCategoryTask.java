/*
 * Copies the named notes to a path in the background, as the plain copy task does, and then shows
 * a toast with the outcome. Instead of reloading a browser list, it re-resolves the category bar
 * to the book that is currently selected. The activity serves as the context for both the copy
 * call and the toast.
 */
package com.selrara.fiinote.fileops;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.BackgroundTask;

final class CopyToCategoryTask
	implements BackgroundTask
{

	private final Activity activity;
	private final String[] names;
	private final NoteIndex store;
	private final String path;
	private final CategoryBar category;

	CopyToCategoryTask(Activity activity, String names[], NoteIndex noteindex, String path, CategoryBar categorybar)
	{
		super();
		this.activity = activity;
		this.names = names;
		store = noteindex;
		this.path = path;
		category = categorybar;
	}

	@Override
	public final Object runInBackground()
	{
		return NoteManager.copyNotes(activity, names, store, path, false);
	}

	@Override
	public final void onResult(Object obj)
	{
		Boolean status = (Boolean)obj;
		// Null and false from copyNotes are both reported as a save error, but the category bar is
		// still re-resolved in either case.
		if(status == null || !status.booleanValue())
			Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, R.string.copied, Toast.LENGTH_LONG).show();
		// The path is rebuilt as the selected book's store prefix plus its name, which must still
		// be set when the result arrives.
		category.resolvePath(category.bookGroup.selectedCategory.getPrefix() + category.bookGroup.selectedName, false);
	}
}
