/*
 * Button handler that calls openImportedFile(false), the counterpart of the chooser's first item,
 * which passes true.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareSaveListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    
    ShareSaveListener(ShareIn owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.openImportedFile(false);
    }
}
