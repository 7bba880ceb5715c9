/*
 * Attaches the HEX button handler once the symbol dialog is shown and its buttons exist. It is
 * used from API 8 on.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SymbolDialogShowListener implements DialogInterface.OnShowListener {
	final SymbolInputDialog symbolInputDialog;

	SymbolDialogShowListener(final SymbolInputDialog symbolInputDialog) {
		this.symbolInputDialog = symbolInputDialog;
	}

	@Override
	public final void onShow(final DialogInterface d) {
		symbolInputDialog.bindHexButton();
	}
}
