/*
 * Receives the password dialog's cancel event, such as the back key, and runs no extra step before
 * it closes.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {	
	final PasswordDialog owner;
	DialogCancelListener2(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
				
	}	
}
