package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.SyncItemInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

/**
 * For a template the server lists but that was deleted here after it had been synced: deletes it
 * on the server (/sync/rtpl.jsp: prefix, S1 name), then forgets its sync record.
 */
public final class TemplateDownloader {
	private TemplateDownloader() { }

	/** Forgets the template's sync record; the caller holds sync.lock. */
	public static void removeLocal(SyncState sync, SyncItemInfo remote) {
		if (sync.folderEntries.remove(remote.dirName) != null)
			sync.save(true);
	}

	public static int download(SyncItemInfo remote, byte[] buffer, CancelCheck check) {
		int status = SyncRequest.postName("rtpl.jsp", remote.dirName, check);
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
