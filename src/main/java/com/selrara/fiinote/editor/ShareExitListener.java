/*
 * Cancel handler that finishes ShareIn whenever its dialog is cancelled, by back or by cancel().
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareExitListener implements DialogInterface.OnCancelListener
{
    final ShareIn owner;
    
    ShareExitListener(ShareIn owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.finish();
    }
}
