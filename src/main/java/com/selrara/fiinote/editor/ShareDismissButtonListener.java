/*
 * Button handler that cancels rather than dismisses, so the dialog's cancel listener, if set, also
 * runs.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareDismissButtonListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    
    ShareDismissButtonListener(ShareIn owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
    
}
