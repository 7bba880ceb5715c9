package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

// In the trash folder asks about deleting, elsewhere moves the page to the trash
final class DialogConfirmListener implements DialogInterface.OnClickListener {


	final FiiNote note;
	DialogConfirmListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// currentPath is read at click time, so the choice follows the folder shown when the
		// dialog is answered.
		if (NoteManager.isTrashFolder(AppSettings.currentPath))
			note.showDeletePrompt();
		else
			note.restoreOrCreateNote(false);
	}
}
