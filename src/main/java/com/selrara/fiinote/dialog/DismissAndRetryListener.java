/*
 * Dismisses the clicked dialog first, then starts a new sync run through
 * AccountLoginDialog.runSyncTask with the owner's activity and mode, always passing false as the
 * flag.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Dismisses dialog and retries the sync task. */
final class DismissAndRetryListener implements DialogInterface.OnClickListener {
	final AccountLoginDialog owner;

	DismissAndRetryListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AccountLoginDialog.runSyncTask(owner.activity, owner.mode, false);
	}
}
