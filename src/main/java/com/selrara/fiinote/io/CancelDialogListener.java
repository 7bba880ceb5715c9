/*
 * Dialog button listener that cancels the dialog, so the dialog's cancel listener runs.
 */
package com.selrara.fiinote.io;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
