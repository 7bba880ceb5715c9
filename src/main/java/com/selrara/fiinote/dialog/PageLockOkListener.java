/*
 * Runs the lock dialog's submit when its OK button is clicked.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class PageLockOkListener implements View.OnClickListener {
	final PageLockDialog owner;

	PageLockOkListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onClick(View view) {
		owner.submit();
	}
}
