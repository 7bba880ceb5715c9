/*
 * Cancel handler that finishes ShareIn, so cancelling the dialog closes the whole share activity.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareCloseListener implements DialogInterface.OnCancelListener
{
    final ShareIn owner;
    
    ShareCloseListener(ShareIn owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.finish();
    }
}
