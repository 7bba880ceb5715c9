/*
 * Button listener that dismisses its dialog first and then calls syncNow(false) on the owning
 * UrlDialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ResetListener implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	ResetListener(UrlDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface aDialog, int which) {
		aDialog.dismiss();
		owner.syncNow(false);
	}
}
