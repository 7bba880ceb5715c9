package com.selrara.fiinote.editor;

import android.content.DialogInterface;

// Dialog listener for restoring
final class SaveDialogListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	SaveDialogListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// The same call as the refresh button, whichever button was pressed.
		note.restoreOrCreateNote(true);
	}
}
