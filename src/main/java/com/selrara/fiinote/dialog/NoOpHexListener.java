/*
 * Empty placeholder that lets the symbol dialog builder create its HEX button; bindHexButton later
 * installs the real click handler.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpHexListener implements DialogInterface.OnClickListener {
	final SymbolInputDialog symbolInputDialog;

	NoOpHexListener(final SymbolInputDialog symbolInputDialog) {
		this.symbolInputDialog = symbolInputDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
