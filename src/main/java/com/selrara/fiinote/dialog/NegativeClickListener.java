/*
 * Builder-level handler for the password dialog's cancel button; once shown, bindButtons sends
 * that button's clicks to CancelClickListener2 instead.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	final PasswordDialog owner;
	NegativeClickListener(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing, override later
	}
}
