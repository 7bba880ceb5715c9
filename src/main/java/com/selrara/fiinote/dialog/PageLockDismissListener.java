/*
 * Cancel listener for the lock dialog that does nothing, so cancelling simply closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class PageLockDismissListener implements DialogInterface.OnCancelListener {
	
	final PageLockDialog owner;

	PageLockDismissListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
	}
	
}
