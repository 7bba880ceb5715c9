/*
 * Shows a sync-finished toast on the owner's activity when one is attached; the constructor sets
 * partSync false, which selects prompt_synchronized.
 */
package com.selrara.fiinote.transfer;

import com.selrara.fiinote.R;

final class SyncDoneRunnable implements Runnable {
	final SyncThread owner;
	private final boolean partSync;

	SyncDoneRunnable(SyncThread owner) {
		this.owner = owner;
		this.partSync = false;
	}

	@Override
	public final void run() {
		if(owner.activity!=null) {
			owner.activity.showToast(owner.activity.getString(partSync ? R.string.prompt_part_sync : R.string.prompt_synchronized), 1);
		}
	}

}
