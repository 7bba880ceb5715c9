/*
 * Button handler holding an AccountLoginTask. On click it calls AccountLoginDialog.applyLogin with
 * that task's owner, the SyncState and LoginResponse captured at construction, and false as the
 * last argument.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.sync.LoginResponse;

/** Starts synchronization when the dialog button is clicked. */
final class SyncConfirmListener implements DialogInterface.OnClickListener {
	final AccountLoginTask			owner;
	private final SyncState		book;
	private final LoginResponse	syncItem;

	SyncConfirmListener(AccountLoginTask owner, SyncState book, LoginResponse syncItem) {
		this.owner = owner;
		this.book = book;
		this.syncItem = syncItem;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AccountLoginDialog.applyLogin(owner.owner, book, syncItem, false);
	}
}
