/*
 * Receives the category and name chosen in a new-folder dialog and starts moving notes into that
 * folder. The folder key is the category, then "$$$$", then the sanitized name: category "Work"
 * and name "Q1" give "Work$$$$" followed by whatever sanitizeName returns for "Q1".
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.FolderNameCallback;
import com.selrara.fiinote.io.AppUtils;

final class MoveCallback implements FolderNameCallback
{

	final MoveClickListener outer;
	private final Context context;
	private final CategoryBar category;
	private final NoteIndex store;
	private final String path;
	private final String extras[];

	MoveCallback(MoveClickListener moveclicklistener, Context context, CategoryBar categorybar, NoteIndex noteindex, String path, String extras[])
	{
		super();
		outer = moveclicklistener;
		this.context = context;
		category = categorybar;
		store = noteindex;
		this.path = path;
		this.extras = extras;
	}

	@Override
	public final void rename(String category, String name)
	{
		// The parameter named category shadows the field, so this.category is the bar and category
		// is the chosen category string.
		NoteManager.startMoveFolder(context, this.category, store, path, (new StringBuilder()).append(category).append("$$$$").append(AppUtils.sanitizeName(name)).toString(), extras);
	}
}
