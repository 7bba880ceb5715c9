/*
 * Runnable that starts the system contact picker with request code 39 on the host activity of its
 * ActivityResultHandler.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class ContactPickTask implements Runnable {
	final ActivityResultHandler handler;
	ContactPickTask(ActivityResultHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		Intent intent = new Intent("android.intent.action.PICK", Uri.parse("content://com.android.contacts/contacts"));
		try {
			// isKeyboardVisible is set before the launch and cleared again if
			// startActivityForResult throws; in that case a toast is shown instead.
			handler.host.isKeyboardVisible = true;
			handler.host.startActivityForResult(intent, 39);
		} catch (Exception exc) {
			handler.host.isKeyboardVisible = false;
			handler.host.showToast(R.string.prompt_err_use, Toast.LENGTH_LONG);
		}
	}
}
