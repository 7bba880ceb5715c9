/*
 * Cancels the clicked dialog rather than only dismissing it, so any OnCancelListener registered on
 * that dialog also runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Cancels the dialog on button press. */
final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	final AccountLoginDialog owner;

	DialogCancelClickListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
