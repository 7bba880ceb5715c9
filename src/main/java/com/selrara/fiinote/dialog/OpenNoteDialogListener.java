/*
 * Handles a two-choice prompt for a downloaded text file. Index 0 loads it into the open editor
 * using its charset, and index 1 imports it into the notes list. Other indices only dismiss the
 * dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.importer.FileImporter;
import com.selrara.fiinote.transfer.DownloadResult;

final class OpenNoteDialogListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final DownloadResult result;
	
	OpenNoteDialogListener(Context context, DownloadResult result) {
		this.context = context;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The context is cast to FiiNote, so it must be the editor activity.
		if (which == 0)	 {
			((FiiNote) context).menuHandler
.loadTextFile(result.location, result.charset);
		} else if (which == 1) {
			FileImporter.importFile(context, result.location, com.selrara.fiinote.fileops.NoteManager.getNotes(), result.charset);
		}
		dialog.dismiss();
	}
}
