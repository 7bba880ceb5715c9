/*
 * On a view click, passes the owning dialog to the static AccountLoginDialog.closeLogin; the
 * clicked view itself is not used.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

/** Reloads the account on click. */
final class ViewRefreshClickListener implements View.OnClickListener {
	final AccountLoginDialog owner;

	ViewRefreshClickListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		AccountLoginDialog.closeLogin(owner);
	}
}
