/*
 * Button handler that dismisses the dialog first and then passes shareText to
 * BackupRestore.restoreFromFile with ShareIn as the context.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.backup.BackupRestore;

final class ShareOpenListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    
    private final String shareText;
    
    ShareOpenListener(ShareIn owner, String shareText)
    {
        this.owner = owner;
        this.shareText = shareText;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        BackupRestore.restoreFromFile(owner, shareText);
    }
}
