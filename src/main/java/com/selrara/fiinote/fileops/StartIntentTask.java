/*
 * Runnable that settles a scrolling activity, starts the given intent with flags that clear the
 * task's existing activities, then finishes the current activity.
 */
package com.selrara.fiinote.fileops;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.commonviews.ScrollSettleListener;

final class StartIntentTask implements Runnable {
	private final Activity activity;
	private final Intent intent;

	StartIntentTask(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		if (this.activity instanceof ScrollSettleListener)
			((ScrollSettleListener) this.activity).onScrollSettled();
		// addFlags changes the stored Intent itself, so the same object keeps these flags if it is
		// reused.
		this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.activity.startActivity(this.intent);
		this.activity.finish();
	}
}
