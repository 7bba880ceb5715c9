/*
 * Button listener used by ByteSyncTask. It opens a new UrlDialog for the note reached through
 * owner.owner.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ImportOkListener implements DialogInterface.OnClickListener {
	final ByteSyncTask owner;
	
	ImportOkListener(ByteSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new UrlDialog(owner.owner.note, null).show8();
	}
}
