/*
 * Non-cancelable progress dialog. Once it is shown with a task set, it tells a TaskCallbacks
 * context that work began and starts a ProgressTaskRunner, which later dismisses it.
 */
package com.selrara.fiinote.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressTaskDialog extends ProgressDialog {
	final Context context;
	BackgroundTask listener;

	public ProgressTaskDialog(final Context context, final int message, final int max, final BackgroundTask listener) {
		super(context);
		this.context = context;
		setMessage(context.getString(message));
		setCancelable(false);
		// A max of -1 selects an indeterminate spinner; any other value becomes the horizontal
		// bar's upper bound.
		if (max == -1) {
			setIndeterminate(true);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setMax(max);
		}
		this.listener = listener;
	}

	public final void setListener(final BackgroundTask listener) {
		this.listener = listener;
	}

	@Override
	public final void show() {
		super.show();
		// Without a task the dialog is only shown, and nothing here dismisses it.
		if (listener != null) {
			if (context instanceof TaskCallbacks)
				((TaskCallbacks) context).onTaskStart();
			new ProgressTaskRunner(this).execute();
		}
	}
}
