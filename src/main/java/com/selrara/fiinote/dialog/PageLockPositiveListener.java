/*
 * Empty OK listener given to the lock dialog's builder; PageLockOkListener takes over the button
 * after show.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class PageLockPositiveListener implements DialogInterface.OnClickListener {
	
	final PageLockDialog owner;

	PageLockPositiveListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
	
}
