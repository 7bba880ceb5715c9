/*
 * OK on the sync error dialog calls cancel rather than dismiss, so SyncCancelListener3 runs and
 * reopens UrlDialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {	
	
	final LinkSyncTask2 owner;
	
	OkClickListener(LinkSyncTask2 owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialogInterface, int n) {
		dialogInterface.cancel();
	}

}
