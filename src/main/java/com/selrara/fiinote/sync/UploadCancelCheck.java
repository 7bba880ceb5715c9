/*
 * Stops an upload when the caller cancels, when SyncState is gone or its key or timestamp no
 * longer match, or when the note's entry disappears from the store or its sync time changes. It
 * takes si.lock and then NoteManager.lock, the order SyncUploader.upload also uses.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.SyncFileInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

final class UploadCancelCheck implements CancelCheck {
    private final CancelCheck cancel;
    private final String k;
    private final NoteIndex store;
    private final SyncFileInfo info;

    UploadCancelCheck(CancelCheck cancel, String key, NoteIndex z, SyncFileInfo info) {
        this.cancel = cancel;
        k = key;
        store = z;
        this.info = info;
    }

    // Cancels when the caller cancels, the sync account changed, or the note changed.
    @Override
    public final boolean check() {
        if (cancel.check()) {
            return true;
        }
        SyncState si = SyncState.getInstance();
        if (si == null) {
            return true;
        }
        synchronized (si.lock) {
            // The key is compared by reference, so a key string reloaded with equal text still
            // cancels.
            if (k != si.syncKey || si.syncTimestamp == null) {
                return true;
            }
            synchronized (NoteManager.lock) {
                NoteEntry ndr = store.findNoteById(info.noteId);
                if (ndr == null || ndr.syncTime != info.syncTime) {
                    return true;
                }
            }
        }
        return false;
    }
}
