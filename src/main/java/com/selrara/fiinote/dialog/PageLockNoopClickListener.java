/*
 * Placeholder Cancel listener for the lock dialog's builder; PageLockCancelListener replaces it
 * once the dialog is shown.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class PageLockNoopClickListener implements DialogInterface.OnClickListener {
	
	final PageLockDialog owner;

	PageLockNoopClickListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
	
}
