/*
 * Handles the login progress dialog's button, which sits in the positive slot. It sets the shared
 * NetworkState cancelled flag that AccountLoginTask checks, then disables the button so it cannot
 * be pressed twice.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SyncCancelListener implements DialogInterface.OnClickListener {
	
	final AccountLoginDialog owner;
	private final NetworkState resultHolder;
	private final ProgressTaskDialog progressDialog;

	SyncCancelListener(AccountLoginDialog presenter, NetworkState resultHolder, ProgressTaskDialog progressDialog) {
		this.owner = presenter;
		this.resultHolder = resultHolder;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		resultHolder.cancelled = true;
		progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
	
}
