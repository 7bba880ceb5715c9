/*
 * View click handler that forwards to the owning AccountLoginDialog's login(), whichever view was
 * clicked.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

/** Triggers login when clicked. */
final class ViewActionClickListener implements View.OnClickListener {
	final AccountLoginDialog owner;

	ViewActionClickListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.login();
	}
}
