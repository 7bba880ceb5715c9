/*
 * Dialog button listener that calls promptBookChange on the note for any button pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class RestoreDialogListener implements DialogInterface.OnClickListener {


	final FiiNote note;
	RestoreDialogListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		note.promptBookChange();
	}
}
