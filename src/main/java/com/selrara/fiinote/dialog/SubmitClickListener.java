/*
 * Sends OK-button clicks to submit, which alone decides whether the password dialog closes, so
 * invalid input keeps it open.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
	final PasswordDialog owner;
	SubmitClickListener(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {				
		owner.submit();
	}	
}
