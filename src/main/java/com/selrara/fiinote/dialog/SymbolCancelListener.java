/*
 * Cancel button for the symbol dialog. It hides the keyboard from the editor before cancelling,
 * because that dialog forces the soft keyboard visible.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.io.AppUtils;

final class SymbolCancelListener implements DialogInterface.OnClickListener {
	final SymbolInputDialog symbolInputDialog;

	SymbolCancelListener(final SymbolInputDialog symbolInputDialog) {
		this.symbolInputDialog = symbolInputDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AppUtils.hideKeyboard(symbolInputDialog.editor);
		dialog.cancel();
	}
}
