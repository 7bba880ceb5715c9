/*
 * Confirmation listener that, for any button, shows a ProgressTaskDialog with the processing
 * string running a DeleteTask, which reaches the note through this listener.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

// Runs the deletion behind a progress dialog once confirmed
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	DeleteConfirmListener(FiiNote fiinote) {
		note = fiinote;
	}

	public final void onClick(DialogInterface dialog, int which) {
		new ProgressTaskDialog(note, R.string.prompt_processing, -1, new DeleteTask(this)).show();
	}
}
