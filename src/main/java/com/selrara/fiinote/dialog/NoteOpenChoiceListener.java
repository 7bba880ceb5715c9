/*
 * Handles a two-choice prompt for a downloaded file. Index 0 imports the file into the open editor
 * through FiiNote's menu handler, and index 1 exports images from it into the notes list. Any
 * other index only dismisses the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.importer.ImageExporter;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.DownloadResult;

final class NoteOpenChoiceListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final DownloadResult result;
	
	NoteOpenChoiceListener(Context context, DownloadResult result) {
		this.context = context;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The context is cast to FiiNote here. The rotation passed in is read from the file's EXIF
		// data.
		if (which == 0)	 {
			((FiiNote) context).menuHandler
.importFileWithOptions(AppUtils.toFile(result.location), -1, AppUtils.getExifRotation(result.location), 44, null);
		} else if (which == 1) {
			ImageExporter.exportImages(context, result.location, com.selrara.fiinote.fileops.NoteManager.getNotes(), -1, false, null);
		}
		dialog.dismiss();
	}
}
