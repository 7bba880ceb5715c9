/*
 * Neutral-button handler for the symbol dialog. It opens a one-line HEX prompt whose confirm step
 * inserts the typed code into the symbol editor.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class HexButtonClickListener implements View.OnClickListener {
	final SymbolInputDialog symbolInputDialog;

	HexButtonClickListener(final SymbolInputDialog symbolInputDialog) {
		this.symbolInputDialog = symbolInputDialog;
	}

	@Override
	public final void onClick(final View v) {
		new TextInputDialog(symbolInputDialog.context, "HEX", 0, 1, null, new HexInputCallback(this)).show();
	}
}
