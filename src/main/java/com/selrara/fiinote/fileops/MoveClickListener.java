/*
 * Handles a tap in the list of move destinations. If the tapped entry's folder part is "$$$$", it
 * opens a new-folder dialog whose callback starts the move once a name is entered. Otherwise it
 * asks the user to confirm the move to that folder and closes the list.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.NewFolderDialog;

final class MoveClickListener implements DialogInterface.OnClickListener
{

	private final String names[];
	private final Context context;
	private final CategoryBar category;
	private final NoteIndex store;
	private final String path;
	private final String extras[];

	MoveClickListener(String names[], Context context, CategoryBar categorybar, NoteIndex noteindex, String path, String extras[])
	{
		super();
		this.names = names;
		this.context = context;
		category = categorybar;
		store = noteindex;
		this.path = path;
		this.extras = extras;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// The entry's rootFolder value is passed to the new-folder dialog, and the callback gets
		// the same bar, store, path and extras so the move can start from it.
		if("$$$$".equals(NoteManager.stripFolder(names[i])))
			(new NewFolderDialog(context,
				NoteManager.rootFolder(names[i]),
				new MoveCallback(this, context, category, store, path, extras))).show();
		else
		{
			Dialogs.showConfirmDialog(context, R.string.move_to,
				NoteManager.folderDir(context, names[i]),
				android.R.string.yes,
				new DialogItemClickListener(this, context, category, store, path, names, i, extras));
			// Only the confirm branch dismisses the list here; this method leaves it open in the
			// new-folder branch.
			dialoginterface.dismiss();
		}
	}
}
