/*
 * Copies the previously used hint into the lock dialog's hint field when the hint text is tapped,
 * clearing its error, focusing it and hiding the keyboards.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class PageLockHintListener implements View.OnClickListener {
	
	final PageLockDialog owner;
	private final String hint;

	PageLockHintListener(PageLockDialog presenter, String hint) {
		this.owner = presenter;
		this.hint = hint;
	}

	@Override
	public final void onClick(View v) {
		owner.passwordHintInput.setText(hint);
    	owner.passwordHintInput.setError(null);
    	owner.passwordHintInput.requestFocus();
    	owner.hideKeyboards();
	}
}
