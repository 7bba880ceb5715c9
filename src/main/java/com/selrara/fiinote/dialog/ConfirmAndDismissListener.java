package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Dismisses this dialog, all pending dialogs and the login dialog, then completes the login. */
final class ConfirmAndDismissListener implements DialogInterface.OnClickListener {
	final AccountLoginDialog owner;

	ConfirmAndDismissListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Order: this dialog, then all pending dialogs, then the login dialog; login completes
		// only after all three are closed.
		dialog.dismiss();
		AccountLoginDialog.closeAllDialogs();
		owner.dialog.dismiss();
		AccountLoginDialog.switchToOffline(owner);
	}
}
