/*
 * Yes choice of the merge prompt shown after a login. It calls applyLogin with merging on, so when
 * the account has no stored folder the current offline data stays in place and becomes that
 * account's.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.sync.LoginResponse;

final class SyncMergeListener implements DialogInterface.OnClickListener {
	final AccountLoginTask owner;
	private final SyncState accountState;
	private final LoginResponse loginResult;

	SyncMergeListener(AccountLoginTask presenter, SyncState accountState, LoginResponse loginResult) {
		this.owner = presenter;
		this.accountState = accountState;
		this.loginResult = loginResult;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AccountLoginDialog.applyLogin(owner.owner, accountState, loginResult, true);
	}
	
}
