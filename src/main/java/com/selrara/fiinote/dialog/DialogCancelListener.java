package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Leaves the sync screen when the dialog is cancelled. */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final AccountLoginDialog owner;

	DialogCancelListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Runs on any cancel of the dialog and leaves the sync screen with the owner's activity
		// and mode.
		AccountLoginDialog.leaveSyncScreen(owner.activity, owner.mode);
	}
}
