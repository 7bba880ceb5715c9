/*
 * Decides whether a sync transfer should stop by combining a caller-supplied CancelCheck with a
 * snapshot of the sync key and ten stamps taken at construction time. Each call to check rereads
 * the current SyncState under its lock and compares it with that snapshot, so any change made
 * after the snapshot stops the transfer.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

final class NoteChangeCancelCheck implements CancelCheck {
    private final CancelCheck cancel;
    private final String k;
    private final long recordStamp;
    private final long indexStamp;
    private final long stateStamp;
    private final long changeStamp;
    private final long configStamp;
    private final long profileStamp;
    private final long groupStamp;
    private final long orderStamp;
    private final long layoutStamp;
    private final long optionStamp;

    /**
     * Each stamp is later compared with one fixed SyncState field, in the pairing written in
     * check, so callers must pass values read from those same fields.
     */
    NoteChangeCancelCheck(CancelCheck cancel, String key, long recordStamp, long indexStamp, long stateStamp, long changeStamp, long configStamp, long profileStamp, long groupStamp, long orderStamp, long layoutStamp, long optionStamp) {
        this.cancel = cancel;
        k = key;
        this.recordStamp = recordStamp;
        this.indexStamp = indexStamp;
        this.stateStamp = stateStamp;
        this.changeStamp = changeStamp;
        this.configStamp = configStamp;
        this.profileStamp = profileStamp;
        this.groupStamp = groupStamp;
        this.orderStamp = orderStamp;
        this.layoutStamp = layoutStamp;
        this.optionStamp = optionStamp;
    }

    // Cancels when the caller cancels, the sync account changed, or any captured stamp changed.
    @Override
    public final boolean check() {
        if (cancel.check()) {
            return true;
        }
        // A missing SyncState instance also cancels.
        SyncState si = SyncState.getInstance();
        if (si == null) {
            return true;
        }
        synchronized (si.lock) {
            // The key is compared by reference, so only the very String object that was captured
            // counts as unchanged.
            if (k != si.syncKey || si.syncTimestamp == null) {
                return true;
            }
            if (recordStamp != si.stateStamp || indexStamp != si.settingsStamp || stateStamp != si.syncItemsStamp || changeStamp != si.bookmarksStamp || configStamp != si.sharedFilesStamp || profileStamp != si.primaryStamp || groupStamp != si.secondaryStamp || orderStamp != si.tagsStamp || layoutStamp != si.notesStamp || optionStamp != si.gesturesStamp) {
                return true;
            }
        }
        return false;
    }
}
