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
        SyncState si = SyncState.getInstance();
        if (si == null) {
            return true;
        }
        synchronized (si.lock) {
            if (k != si.syncKey || si.syncTimestamp == null) {
                return true;
            }
            if (recordStamp != si.recordStamp || indexStamp != si.indexStamp || stateStamp != si.stateStamp || changeStamp != si.changeStamp || configStamp != si.configStamp || profileStamp != si.profileStamp || groupStamp != si.groupStamp || orderStamp != si.orderStamp || layoutStamp != si.layoutStamp || optionStamp != si.optionStamp) {
                return true;
            }
        }
        return false;
    }
}
