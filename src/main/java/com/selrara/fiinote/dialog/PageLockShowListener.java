/*
 * Binds the lock dialog's OK and Cancel buttons once it is shown, because they exist only then.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class PageLockShowListener implements DialogInterface.OnShowListener {
	
	final PageLockDialog owner;

	PageLockShowListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		owner.bindButtons();
	}

}
