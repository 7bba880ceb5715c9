/*
 * Binds the password dialog's own button handlers once it is shown, because its buttons exist only
 * then; show7 registers it.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {	
	final PasswordDialog owner;
	DialogShowListener(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onShow(DialogInterface dialog) {				
		owner.bindButtons();
	}	
	
}
