/*
 * Runs when LinkSyncTask's error dialog is cancelled, by its OK button or by back press. It
 * signals the SyncThread and leaves the sync screen for the request code, the same steps taken
 * after a successful sync.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.transfer.SyncThread;

final class SyncCancelListener2 implements DialogInterface.OnCancelListener {
	final LinkSyncTask		owner;
	private final Activity	activity;
	private final int		requestCode;

	SyncCancelListener2(LinkSyncTask owner, Activity activity, int requestCode) {
		this.owner = owner;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SyncThread.getInstance().signal();
		AccountLoginDialog.leaveSyncScreen(activity, requestCode);
	}
}
