/*
 * Cancel handler that finishes the ShareIn activity, so cancelling its dialog ends the share flow.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareAbortListener implements DialogInterface.OnCancelListener
{
    
    final ShareIn owner;
    
    ShareAbortListener(ShareIn owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.finish();
    }
}
