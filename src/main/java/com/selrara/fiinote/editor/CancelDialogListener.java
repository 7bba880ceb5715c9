/*
 * Dialog button listener that cancels the dialog whose button was clicked, whichever button that
 * was.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {


	final FiiNote note;
	CancelDialogListener(FiiNote note)
	{
		this.note = note;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
