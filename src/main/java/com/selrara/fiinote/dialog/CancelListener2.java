/*
 * Button listener that cancels its dialog, so the dialog's own cancel listener runs just as it
 * does on a back press.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelListener2 implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	CancelListener2(UrlDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
