package com.selrara.fiinote.editor;

import android.content.DialogInterface;

// Dialog listener that deletes the current page for good and opens the next one
final class SaveDialogListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	SaveDialogListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The same call as the refresh button, whichever button was pressed.
		note.restoreOrCreateNote(true);
	}
}
