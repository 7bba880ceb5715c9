/*
 * Blocks in the background until SyncThread.waitIdle returns, then, on the result side,
 * invalidates the shared SyncState and finishes the activity when its syncKey is non-null.
 */
package com.selrara.fiinote.transfer;

import android.app.Activity;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.storage.SyncState;

final class ProgressRunnable implements BackgroundTask {
	private final Activity activity;

	ProgressRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final Object runInBackground() {
		SyncThread.waitIdle();
		return true;
	}

	@Override
	public final void onResult(Object result) {
		SyncState.getInstance().invalidate();
		if(SyncState.getInstance().syncKey!=null)
			activity.finish();
	}

}
