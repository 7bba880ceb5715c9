/*
 * Opens the registration page when the register link in the login dialog is tapped.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class AccountRegisterListener implements View.OnClickListener {
	final AccountLoginDialog owner;

	AccountRegisterListener(AccountLoginDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onClick(View view) {
		owner.openRegisterPage();
	}
}
