/*
 * Passes a status message to the sync owner's activity through reloadIfCurrent, and does nothing
 * when no activity is attached.
 */
package com.selrara.fiinote.transfer;

final class StatusRunnable implements Runnable {
	final SyncThread owner;
	private final String message;

	StatusRunnable(SyncThread owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		if(owner.activity!=null)
			owner.activity.reloadIfCurrent(message);
	}

}
