/*
 * Button handler that passes ShareIn's sharedUri to ActivityResultHandler.runWithTitle; the alert
 * dialog closes itself on the button press.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareSendListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    
    ShareSendListener(ShareIn owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActivityResultHandler.runWithTitle(owner, owner.sharedUri);
    }
}
