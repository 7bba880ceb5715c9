/*
 * Retries a failed group-page request: dismisses the error dialog without firing its cancel
 * listener, then calls requestGroupPage with the same sessionId.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class RetryByteListener implements DialogInterface.OnClickListener {	
	final ByteSyncTask owner;
	private final long sessionId;

	RetryByteListener(ByteSyncTask owner, long sessionId) {
		this.owner = owner;
		this.sessionId = sessionId;
	}

	public final void onClick(DialogInterface dialogInterface, int n) {
		dialogInterface.dismiss();
		owner.owner.requestGroupPage(sessionId);
	}
}
