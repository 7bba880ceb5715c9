/*
 * OK button of NewFolderDialog. It reads the trimmed name, substitutes an untitled name when the
 * field is empty, and passes the dialog's current folder and the name to the FolderNameCallback
 * before dismissing.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;

final class NewFolderConfirmListener implements DialogInterface.OnClickListener {
	final NewFolderDialog		owner;
	private final EditText		input;
	private final Context		context;
	private final FolderNameCallback	callback;

	NewFolderConfirmListener(NewFolderDialog owner, EditText edit, Context context, FolderNameCallback callback) {
		this.owner = owner;
		this.input = edit;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(input);
		String name = input.getText().toString().trim();

		// The untitled name comes from the store of the folder chosen at click time, which matches
		// the hint shown in the field.
		if(name.length() == 0) {
			name = NoteManager.findStore(owner.folder).newUntitledNameFromContext(context);
		}

		callback.rename(owner.folder, name);
		dialog.dismiss();
	}
}
