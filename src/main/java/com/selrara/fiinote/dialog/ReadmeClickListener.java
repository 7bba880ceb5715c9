/*
 * Neutral-button click for the password dialog: hides the keyboard, then shows the password readme
 * message while the password dialog stays open.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class ReadmeClickListener implements View.OnClickListener {
	final PasswordDialog owner;
	ReadmeClickListener(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(final View v) {				
		AppUtils.hideKeyboard(owner.passwordInput);
		owner.showReadme();
	}	
}
