/*
 * Runnable that settles a scrolling activity, closes it with no window animation, and then sets
 * AppSettings.gridEnabled to true.
 */
package com.selrara.fiinote.fileops;

import android.app.Activity;
import android.view.Window;

import com.selrara.fiinote.commonviews.ScrollSettleListener;

final class FinishActivityTask implements Runnable {
	private final Activity activity;

	FinishActivityTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity instanceof ScrollSettleListener)
			((ScrollSettleListener) this.activity).onScrollSettled();
		Window window = this.activity.getWindow();
		// A resource id of 0 selects no animation style, so the window closes without a
		// transition.
		window.setWindowAnimations(0);
		this.activity.finish();
		AppSettings.gridEnabled = true;
	}
}
