/*
 * Retries a failed link sync: dismisses the error dialog without firing its cancel listener, then
 * calls syncNow with the original check flag.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener {
	
	final LinkSyncTask2 owner;
	
	
	private final boolean check;
	
	RetryClickListener2(LinkSyncTask2 owner, boolean check) {
		this.owner = owner;
		this.check = check;
	}
	
	public final void onClick(DialogInterface dialogInterface, int n) {
		dialogInterface.dismiss();			
		owner.owner.syncNow(check);			
	}

}
