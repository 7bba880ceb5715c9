/*
 * Button handler that cancels its dialog, which also runs the dialog's cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
