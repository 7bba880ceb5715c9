/*
 * Handles the OK button of the seek bar dialog opened by showSeekBarDialog by cancelling rather
 * than dismissing it, so DialogCancelListener's cleanup runs.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DialogCancelButtonListener implements DialogInterface.OnClickListener
{
    
    final RecordHelper owner;
    
    DialogCancelButtonListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
    
}
