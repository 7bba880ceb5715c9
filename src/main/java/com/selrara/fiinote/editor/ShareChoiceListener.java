/*
 * Acts on the chooser for a file shared into ShareIn by list position. 0 calls
 * openImportedFile(true). 1 tries another app and finishes on success. 2 shares onward. Any other
 * index opens a FileAssociationDialog for shareText and the MIME type. When 1 or 2 fails, the
 * import options are shown again, as ShareTaskCallback also does after the association dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.FileAssociationDialog;

final class ShareChoiceListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    
    private final String shareText;
    
    ShareChoiceListener(ShareIn owner, String shareText)
    {
        this.owner = owner;
        this.shareText = shareText;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            owner.openImportedFile(true);
        }
        else if (which == 1)
        {
            if (owner.openWithOtherApp())
            {
                owner.finish();
            }
            else
            {
                owner.showImportOptions();
            }
        }
        else if (which == 2)
        {
            if (!owner.shareWithOtherApp())
            {
                owner.showImportOptions();
            }
        }
        else
        {
            new FileAssociationDialog(owner, shareText, owner.mimeType, new ShareTaskCallback(this)).show();
        }
        // The chooser is dismissed after every branch, including the ones that reopen the import
        // options.
        dialog.dismiss();
    }
}
