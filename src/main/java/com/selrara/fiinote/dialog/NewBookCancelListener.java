/*
 * Negative-button handler of NewBookDialog that only hides the soft keyboard opened for the name
 * field; the AlertDialog button closes the dialog itself.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.io.AppUtils;

/** Hides the keyboard when book creation is cancelled. */
final class NewBookCancelListener implements DialogInterface.OnClickListener {
	final NewBookDialog owner;
	private final TextView nameInput;

	NewBookCancelListener(NewBookDialog owner, TextView editName) {
		this.owner = owner;
		this.nameInput = editName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(nameInput);
	}
}
