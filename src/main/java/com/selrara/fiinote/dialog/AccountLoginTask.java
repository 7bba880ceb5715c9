/*
 * Runs the login request off the UI thread and, unless cancelled, acts on the reply for
 * AccountLoginDialog. An error code or a missing reply goes to onLoginError. On success the login
 * dialog is dropped and applyLogin runs, after a yes/no merge prompt when no account was linked
 * and the user has no stored folder.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.SyncThread;
import com.selrara.fiinote.sync.LoginResponse;

import java.io.File;

final class AccountLoginTask implements BackgroundTask {
	final AccountLoginDialog owner;
	private final String account;
	private final String password;
	private final NetworkState cancelFlag;

	AccountLoginTask(AccountLoginDialog presenter, String account, String password, NetworkState cancelFlag) {
		this.owner = presenter;
		this.account = account;
		this.password = password;
		this.cancelFlag = cancelFlag;
	}

	@Override
	public final Object runInBackground() {
		return SyncThread.getInstance().request(this.account, this.password, this.cancelFlag);
	}

	@Override
	public final void onResult(Object result) {
		LoginResponse loginResult = (LoginResponse) result;
		// A reply that arrives after cancel is ignored, leaving the login dialog as it was.
		if (!this.cancelFlag.cancelled) {
			if (loginResult == null || loginResult.resultCode != 0) {
				// A null reply counts as error code 4, the same code applyLogin uses.
				owner.onLoginError(loginResult == null ? 4 : loginResult.resultCode);
				return;
			}
			SyncState accountState = SyncState.getInstance();
			if (accountState == null) {
				owner.onLoginError(4);
				return;
			}
			AccountLoginDialog.instance = null;
			owner.dialog.dismiss();
			// This prompt cannot be cancelled, so one of its two buttons decides what happens
			// next.
			if (accountState.syncKey == null && !new File(AppSettings.syncDir, "@" + loginResult.userId).exists()) {
				new AlertDialog.Builder(owner.activity).setPositiveButton(android.R.string.yes, new SyncMergeListener(this, accountState, loginResult)).setNegativeButton(android.R.string.no, new SyncConfirmListener(this, accountState, loginResult)).setCancelable(false).setTitle(R.string.prompt).setMessage(R.string.sync_merge_offline).show();
			} else {
				AccountLoginDialog.applyLogin(owner, accountState, loginResult, false);
			}
		}
	}
}
