/*
 * Runs whenever the seek bar dialog is cancelled, by its OK button or by back, and clears the
 * owner's seek bar references so RecordUpdater stops invalidating the view and falls back to 500
 * ms polling.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final RecordHelper owner;
    
    DialogCancelListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.seekBarActive = false;
        owner.infoView = null;
        owner.seekBar = null;
    }
}
