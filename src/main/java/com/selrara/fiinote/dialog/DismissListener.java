/*
 * Button listener that cancels rather than dismisses, so the dialog's cancel listener still runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final DeleteUrlsDialog parent;
	DismissListener(DeleteUrlsDialog parent) {
		this.parent = parent;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
