/*
 * Used as a dialog's cancel listener in the login flow, it lets a cancel close that dialog with no
 * further action.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/** Cancel listener that does nothing. */
final class NoopCancelListener implements DialogInterface.OnCancelListener {
	final AccountLoginDialog owner;

	NoopCancelListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Intentionally ignored
	}
}
