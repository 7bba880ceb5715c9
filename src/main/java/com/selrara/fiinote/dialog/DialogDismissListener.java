/*
 * Whatever button is pressed, it calls the static AccountLoginDialog.closeAllDialogs and does not
 * touch the given dialog directly.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Dismisses all dialogs on click. */
final class DialogDismissListener implements DialogInterface.OnClickListener {
	final AccountLoginDialog owner;

	DialogDismissListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AccountLoginDialog.closeAllDialogs();
	}
}
