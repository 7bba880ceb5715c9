/*
 * Cancel button of the URL download progress dialog. It sets the shared NetworkState's cancelled
 * flag, which UrlDownloadTask.onResult checks before using the result.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
	final UrlInputHandler outer;
	private final NetworkState flag;
	private final ProgressTaskDialog dialog;
	
	CancelButtonListener(UrlInputHandler outer, NetworkState flag, ProgressTaskDialog dialog) {
		this.outer = outer;
		this.flag = flag;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface sender, int which) {
		flag.cancelled = true;
		// The button is disabled so repeated taps do nothing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
