/*
 * Runs the dialog's task on a background thread, delivers the result on the UI thread and then
 * dismisses the dialog.
 */
package com.selrara.fiinote.dialog;

import android.os.AsyncTask;

final class ProgressTaskRunner extends AsyncTask<Object, Object, Object> {
	final ProgressTaskDialog dialog;

	ProgressTaskRunner(final ProgressTaskDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		Object r = null;
		try {
			r = dialog.listener.runInBackground();
		} catch (Throwable e) {
			e.printStackTrace();
			r = null;
		}
		return r;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// On cancel the dialog is dismissed without onTaskEnd or onResult; dismiss failures are
		// ignored.
		try {
			dialog.dismiss();
		} catch (Throwable e) {
		}
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// onTaskEnd fires before onResult, pairing with the onTaskStart call in the dialog's show.
		if (dialog.context instanceof TaskCallbacks)
			((TaskCallbacks) dialog.context).onTaskEnd();
		try {
			dialog.listener.onResult(result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			dialog.dismiss();
		} catch (Throwable e) {
		}
	}
}
