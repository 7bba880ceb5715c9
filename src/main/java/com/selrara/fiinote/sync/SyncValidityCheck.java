package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.storage.SyncFileInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

final class SyncValidityCheck implements CancelCheck {
    private final CancelCheck delegate;   // wrapped check
    private final SyncFileInfo item;      // file being verified
    private final NoteIndex noteBook;           // storage to check
    private final String noteId;

    SyncValidityCheck(CancelCheck delegate, String noteId, NoteIndex noteBook, SyncFileInfo item) {
        this.delegate = delegate;
        this.noteId = noteId;
        this.noteBook = noteBook;
        this.item = item;
    }

    @Override
    public final boolean check() {
        // short-circuit on delegate
        if (delegate.check()) return true;

        SyncState state = SyncState.getInstance();
        if (state == null) return true;
        synchronized (state.lock) {
            // session key changed or session reset → abort
            if (noteId != state.syncKey || state.syncTimestamp == null) return true;
            // file record no longer current → abort
            return SyncListing.isStale(noteBook, item);
        }
    }
}
