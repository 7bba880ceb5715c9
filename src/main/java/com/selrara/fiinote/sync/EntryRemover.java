package com.selrara.fiinote.sync;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.storage.SyncFileInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Forgets a note's sync record, and deletes a note that was deleted locally from the server. */
public final class EntryRemover {
	private EntryRemover() { }

	/** Drops the note's sync record; the caller holds sync.lock. save also writes the state. */
	public static void removeEntry(SyncState sync, SyncFileInfo remote, boolean save) {
		if (sync.entriesByName.remove(remote.noteId) != null && save)
			sync.save(true);
	}

	/** Deletes the note on the server (/sync/rp.jsp: prefix, S1 noteId, I8 syncTime), then its record. */
	public static int removeEntry(SyncFileInfo remote, byte[] buffer, CancelCheck check, boolean save) {
		ByteArrayOutputStream out = SyncRequest.start();
		if (out == null)
			return 4;
		try {
			AppUtils.writeShortString(out, remote.noteId);
			AppUtils.writeLong(out, remote.syncTime, buffer);
		}
		catch (IOException e) {
			return 4;
		}
		int status = SyncBase.parseStatus(SyncRequest.post("rp.jsp", out, check));
		if (status != 0)
			return status;
		SyncState sync = SyncState.getInstance();
		if (sync == null)
			return 4;
		synchronized (sync.lock) {
			removeEntry(sync, remote, save);
		}
		return 0;
	}
}
