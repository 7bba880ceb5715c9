/*
 * Cancel-button click for the password dialog: hides the keyboard from the password field, then
 * dismisses, which does not fire the cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class CancelClickListener2 implements View.OnClickListener {
	final PasswordDialog owner;
	CancelClickListener2(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {		
		AppUtils.hideKeyboard(owner.passwordInput);
		owner.dialog.dismiss();
	}	
}
