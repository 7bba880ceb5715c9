/*
 * Cancel listener used by ByteSyncTask. It returns to a new UrlDialog for the note reached through
 * owner.owner.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ImportCancelListener implements DialogInterface.OnCancelListener {
	final ByteSyncTask owner;
	
	ImportCancelListener(ByteSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface aDialog) {
		new UrlDialog(owner.owner.note, null).show8();
	}
}
