/*
 * Retry button of LinkSyncTask's error dialog. It dismisses the dialog, which does not fire its
 * cancel listener, then starts a new sync with the same activity, request code and flag.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final LinkSyncTask		owner;
	private final Activity	activity;
	private final int		requestCode;
	private final boolean	flag;

	RetryClickListener(LinkSyncTask owner, Activity activity, int requestCode, boolean flag) {
		this.owner = owner;
		this.activity = activity;
		this.requestCode = requestCode;
		this.flag = flag;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AccountLoginDialog.runSyncTask(activity, requestCode, flag);
	}
}
