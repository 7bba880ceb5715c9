/*
 * Callback for the FileAssociationDialog opened by ShareChoiceListener. Success and failure both
 * return to ShareIn's import options, reached through the listener's owner.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.FileAssociationCallback;

final class ShareTaskCallback implements FileAssociationCallback
{
    final ShareChoiceListener owner;
    
    ShareTaskCallback(ShareChoiceListener owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onSuccess()
    {
        owner.owner.showImportOptions();
    }
    
    @Override
    public final void onFailure()
    {
        owner.owner.showImportOptions();
    }
    
}
