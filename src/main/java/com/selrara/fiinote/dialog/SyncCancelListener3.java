/*
 * When the sync error dialog is cancelled, including through its OK button, signals the sync
 * thread and reopens UrlDialog in editing mode.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.transfer.SyncThread;

final class SyncCancelListener3 implements DialogInterface.OnCancelListener {

	final LinkSyncTask2 owner;
	
	SyncCancelListener3(LinkSyncTask2 owner) {
		this.owner = owner;
	}
	
	public final void onCancel(DialogInterface dialogInterface) {
		SyncThread.getInstance().signal();
		new UrlDialog(owner.owner.note, null).show8();
	}

}
