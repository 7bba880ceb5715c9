/*
 * Keeps a short global history of intents for back navigation. push records the newest intent.
 * goBack pops the newest one and starts it, or finishes the activity when none is left.
 */
package com.selrara.fiinote.fileops;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.NodeList;

public final class IntentStack {
	private static NodeList stack = new NodeList();

	public static int pendingCount;

	public static void clearStack() {
		stack.clear();
	}

	public static boolean goBack(Activity activity, boolean reuseIntent) {
		Intent intent = null;

		if (stack.size != 0) {
			IntentEntry top = (IntentEntry) stack.tail;
			stack.remove(top);
			intent = top.intent;
		}

		// With an empty stack, reuseIntent true leaves the activity untouched and returns false so
		// the caller can handle it.
		if (intent == null) {
			if (reuseIntent)
				return false;
			else {
				Runnable task = new FinishActivityTask(activity);
				AppUtils.runWithProgress(activity, task, true);
				return true;
			}
		}

		Runnable task = new StartIntentTask(activity, intent);
		AppUtils.runWithProgress(activity, task, true);
		return true;
	}

	public static void goBack(Activity activity) {
		goBack(activity, false);
	}

	/**
	 * After a push the stack holds at most two entries: the previous newest, which is dropped when
	 * its requestCode equals excludeId, and the new one. Example: with A(5) on the stack, push B
	 * with excludeId 5 leaves only B.
	 */
	public static void push(Intent intent, int folderId, int excludeId) {
		IntentEntry newEntry = new IntentEntry(intent, folderId);

		if (stack.size == 0) {
			stack.addLast(newEntry);
		} else {
			IntentEntry previous = (IntentEntry) stack.tail;
			stack.clear();

			if (previous.requestCode != excludeId) {
				stack.addLast(previous);
			}

			stack.addLast(newEntry);
		}
	}
}
