/*
 * Click handler for a view in AccountLoginDialog that delegates to the owner's openRecoveryPage(),
 * ignoring the clicked view.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

/** Opens the recovery page on click. */
final class ViewShowClickListener implements View.OnClickListener {
	final AccountLoginDialog owner;

	ViewShowClickListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.openRecoveryPage();
	}
}
