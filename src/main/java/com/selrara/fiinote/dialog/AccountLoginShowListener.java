/*
 * Calls bindButtons on the owning login dialog once it is shown, when its buttons exist.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class AccountLoginShowListener implements DialogInterface.OnShowListener {
	final AccountLoginDialog owner;

	AccountLoginShowListener(AccountLoginDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		owner.bindButtons();
	}
}
