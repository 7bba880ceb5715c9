/*
 * OK on the group-page error dialog calls cancel, not dismiss, so the dialog's
 * ImportCancelListener runs, unlike retry.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ErrorOkListener implements DialogInterface.OnClickListener {

	final ByteSyncTask owner;

	ErrorOkListener(ByteSyncTask owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
