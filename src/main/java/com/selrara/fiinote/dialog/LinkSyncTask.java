/*
 * Background task shown inside a ProgressTaskDialog. runInBackground calls SyncThread's sync with
 * that dialog and the shared NetworkState. onResult turns the returned integer code into one of
 * four outcomes: a failure toast with AccountLoginDialog.show5, a quiet exit, a success toast, or
 * an error dialog offering retry.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.transfer.SyncThread;

/** Runs a sync in the background and reports its result. */
final class LinkSyncTask implements BackgroundTask {
	private final ProgressTaskDialog	dialogHolder;
	private final NetworkState			status;
	private final Activity				activity;
	private final int					requestCode;
	private final boolean				flag;

	LinkSyncTask(ProgressTaskDialog dialogHolder, NetworkState status,
			Activity activity, int requestCode, boolean flag) {
		this.dialogHolder = dialogHolder;
		this.status = status;
		this.activity = activity;
		this.requestCode = requestCode;
		this.flag = flag;
	}

	@Override
	public Object runInBackground() {
		return SyncThread.getInstance().sync(dialogHolder, status);
	}

	@Override
	public void onResult(Object result) {
		Integer resultCode = (Integer) result;

		// Code 999 is checked before cancellation, so it shows the failure toast and calls show5
		// even when the user cancelled.
		if(resultCode == 999) {
			Toast.makeText(activity, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			AccountLoginDialog.show5(activity, requestCode);
			return;
		}

		// A cancel set through NetworkState signals the thread and leaves the sync screen without
		// any toast or error dialog.
		if(status.cancelled) {
			SyncThread.getInstance().signal();
			AccountLoginDialog.leaveSyncScreen(activity, requestCode);
			return;
		}

		// Codes 0 and 998 both count as success; 998 only changes the toast text.
		if(resultCode == 0 || resultCode == 998)
		{
			Toast.makeText(activity, resultCode == 998 ?
					R.string.prompt_part_sync : R.string.prompt_synchronized, Toast.LENGTH_LONG).show();
			SyncThread.getInstance().signal();
			AccountLoginDialog.leaveSyncScreen(activity, requestCode);
			return;
		}

		// Any other code opens an error dialog. OK cancels it, which runs SyncCancelListener2, and
		// Retry starts a new sync with the same request code and flag.
		new AlertDialog.Builder(activity)
				.setPositiveButton(android.R.string.ok, new RetryCancelListener(this))
				.setNegativeButton(R.string.retry, new RetryClickListener(this, activity, requestCode, flag))
				.setOnCancelListener(new SyncCancelListener2(this, activity, requestCode))
				.setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.prompt_err_network).show();
	}
}
