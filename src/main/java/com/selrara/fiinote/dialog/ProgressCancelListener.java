/*
 * Cancel button of a progress dialog: sets cancelled on the NetworkState shared with the running
 * task, whose onResult checks it, then disables the button against a second press.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnClickListener {	
		
	final UrlDialog owner;
	
	private final NetworkState task;
	private final ProgressTaskDialog progress;
	
	ProgressCancelListener(UrlDialog owner, NetworkState task, ProgressTaskDialog progress) {
		this.owner = owner;
		this.task = task;
		this.progress = progress;
	}
	
	public final void onClick(DialogInterface dialogInterface, int n) {		
		task.cancelled = true;
		progress.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}

}
