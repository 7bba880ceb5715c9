/*
 * When a dialog is cancelled, this opens a new UrlDialog for the owner's note, passing null as the
 * second argument.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelReloadListener implements DialogInterface.OnCancelListener {
	final UrlDialog owner;
	CancelReloadListener(UrlDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onCancel(DialogInterface aDialog) {
		new UrlDialog(owner.note, null).show8();
	}
}
