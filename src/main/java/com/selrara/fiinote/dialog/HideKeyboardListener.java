/*
 * Button handler for the compound-tags dialog that only hides the soft keyboard from its input
 * field. The dialog's default button behaviour still closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.io.AppUtils;

final class HideKeyboardListener implements DialogInterface.OnClickListener {
	private final TextView editValue;

	HideKeyboardListener(final CompoundTagsDialog compoundTagsDialog, final TextView editValue) {
		this.editValue = editValue;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AppUtils.hideKeyboard(editValue);
	}
}
