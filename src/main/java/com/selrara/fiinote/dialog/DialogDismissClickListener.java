/*
 * Button handler that ignores the dialog and button passed in and calls the static
 * AccountLoginDialog.closeAllDialogs instead.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Dismisses all dialogs on click. */
final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final AccountLoginDialog owner;

	DialogDismissClickListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AccountLoginDialog.closeAllDialogs();
	}
}
