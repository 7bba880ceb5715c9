/*
 * Work contract for ProgressTaskRunner: runInBackground runs off the UI thread, and onResult then
 * receives its value.
 */
package com.selrara.fiinote.dialog;

public interface BackgroundTask {
	Object runInBackground();

	void onResult(Object result);
}
