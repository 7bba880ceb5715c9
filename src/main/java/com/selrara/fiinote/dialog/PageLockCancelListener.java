/*
 * Hides every keyboard of the lock dialog and dismisses it when its Cancel button is clicked.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class PageLockCancelListener implements View.OnClickListener {
	
	final PageLockDialog owner;

	PageLockCancelListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onClick(View view) {
		owner.hideKeyboards();
		owner.dialog.dismiss();
	}
	
}
