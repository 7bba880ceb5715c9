/*
 * Progress-dialog button listener that sets the shared NetworkState's cancelled flag and disables
 * the positive button. It does the same as CancelButtonListener, but its owner is a UrlDialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ConfirmButtonListener implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	private final NetworkState flag;
	private final ProgressTaskDialog dialog;
	
	ConfirmButtonListener(UrlDialog owner, NetworkState flag, ProgressTaskDialog dialog) {
		this.owner = owner;
		this.flag = flag;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface sender, int which) {
		flag.cancelled = true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
