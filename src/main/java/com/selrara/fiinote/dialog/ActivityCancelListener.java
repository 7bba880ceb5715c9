/*
 * Dialog cancel handler that shuts down the owning activity. It clears NoteManager state, runs the
 * activity's scroll-settled hook if the activity has one, and then finishes the activity.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.fileops.NoteManager;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
	private final Activity context;

	ActivityCancelListener(final Activity context) {
		this.context = context;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		NoteManager.resetAll();
		if (context instanceof ScrollSettleListener)
			((ScrollSettleListener) context).onScrollSettled();
		context.finish();
	}
}
