package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.editor.LoginActivity;

/** Closes the login dialog and finishes the activity if it is a LoginActivity. */
final class LoginCloseListener implements View.OnClickListener {
	final AccountLoginDialog owner;

	LoginCloseListener(AccountLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// Keyboards are hidden before the dialogs close; only a LoginActivity host is finished,
		// any other activity stays open.
		owner.hideKeyboards();
		AccountLoginDialog.closeAllDialogs();
		owner.dialog.dismiss();
		if(owner.activity instanceof LoginActivity) {
			((LoginActivity)owner.activity).finish();

		}
	}
}
