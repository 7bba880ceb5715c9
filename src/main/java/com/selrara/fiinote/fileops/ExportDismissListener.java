/*
 * Closes the export result dialog when its OK button is pressed, cancelling it and leaving the
 * written archive as it is.
 */
package com.selrara.fiinote.fileops;

import android.content.DialogInterface;

final class ExportDismissListener implements DialogInterface.OnClickListener {
	final ExportTask owner;
	ExportDismissListener(ExportTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
