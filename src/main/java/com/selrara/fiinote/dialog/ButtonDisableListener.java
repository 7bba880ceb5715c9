/*
 * Cancels a running transfer from a dialog button. It sets the cancelled flag on the shared
 * NetworkState, which makes its check() return true, and then disables the ProgressTaskDialog's
 * positive button.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Marks the operation as cancelled and disables the positive button. */
final class ButtonDisableListener implements DialogInterface.OnClickListener {
	private final NetworkState status;
	private final ProgressTaskDialog dialogHolder;

	ButtonDisableListener(NetworkState state, ProgressTaskDialog dialog) {
		this.status = state;
		this.dialogHolder = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		status.cancelled = true;
		dialogHolder.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
}
