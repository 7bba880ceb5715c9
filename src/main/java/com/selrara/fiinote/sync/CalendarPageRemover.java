package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.CalendarEntry;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

/**
 * For a calendar page the server lists but that was deleted here after it had been synced:
 * deletes it on the server (/sync/rcal.jsp: prefix, S1 name), then forgets its sync record.
 */
public final class CalendarPageRemover {
	private CalendarPageRemover() { }

	/** Forgets the page's sync record; the caller holds sync.lock. */
	public static void removeLocal(SyncState sync, CalendarEntry remote) {
		if (sync.pageEntries.remove(remote.name) != null)
			sync.save(true);
	}

	public static int removeRemote(CalendarEntry remote, byte[] buffer, CancelCheck check) {
		int status = SyncRequest.postName("rcal.jsp", remote.name, check);
		if (status != 0)
			return status;
		SyncState sync = SyncState.getInstance();
		if (sync == null)
			return 4;
		synchronized (sync.lock) {
			removeLocal(sync, remote);
		}
		return 0;
	}
}
