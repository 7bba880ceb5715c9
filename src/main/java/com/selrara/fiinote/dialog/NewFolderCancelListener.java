/*
 * Cancel button of NewFolderDialog. It hides the keyboard opened for the name field, then cancels
 * the dialog, so no name reaches the callback.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.io.AppUtils;

final class NewFolderCancelListener implements DialogInterface.OnClickListener {
	final NewFolderDialog owner;
	private final EditText input;

	NewFolderCancelListener(NewFolderDialog owner, EditText edit) {
		this.owner = owner;
		this.input = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(input);
		dialog.cancel();
	}
}
