/*
 * Optional hooks a context can implement to learn when a ProgressTaskDialog task starts and ends.
 */
package com.selrara.fiinote.dialog;

public interface TaskCallbacks {
	void onTaskStart();

	void onTaskEnd();
}
