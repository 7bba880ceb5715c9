/*
 * Reacts to its dialog being cancelled, for example by back press or cancel(), by calling the
 * static AccountLoginDialog.closeAllDialogs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Dismisses all dialogs on cancel. */
final class DialogCancelRefreshListener implements DialogInterface.OnCancelListener {
	final AccountLoginDialog owner;

	DialogCancelRefreshListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		AccountLoginDialog.closeAllDialogs();
	}
}
