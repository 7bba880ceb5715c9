/*
 * Handles the OK button of the import-success dialog. It cancels the dialog and then, in the
 * editor, opens the first imported note, or in the browser switches to the imported category. Any
 * other context only gets the dialog closed.
 */
package com.selrara.fiinote.importer;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ImportOkListener implements DialogInterface.OnClickListener{
	private final String noteId;
	private final String noteCategoryFullPath;
	private final Context context;
	ImportOkListener(final Context context, final String noteId, final String noteCategoryFullPath){
		this.context = context;
		this.noteId = noteId;
		this.noteCategoryFullPath = noteCategoryFullPath;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		if (context instanceof FiiNote)
			((FiiNote)context).openNoteLater(noteId, true, true);
		else if (context instanceof BrowserActivity)
			((BrowserActivity)context).setNotebook(noteCategoryFullPath);
	}
}
