/*
 * OK button of LinkSyncTask's error dialog. Cancelling rather than dismissing makes
 * SyncCancelListener2 run and leave the sync screen.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnClickListener {
	final LinkSyncTask owner;

	RetryCancelListener(LinkSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
