/*
 * Choice between two export routes. Item 0 calls ImageExporter.exportImages at once with every
 * note from NoteManager plus the stored text, mode and compress flag. Any other item stores those
 * three in ShareIn's static bookmark fields and runs request code 45 through
 * ActivityResultHandler. The dialog is dismissed either way.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.importer.ImageExporter;

final class ShareOptionListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    private final String text;
    private final int mode;
    private final boolean compressFlag;
    
    ShareOptionListener(ShareIn owner, String text, int mode, boolean compressFlag)
    {
        this.owner = owner;
        this.text = text;
        this.mode = mode;
        this.compressFlag = compressFlag;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            ImageExporter.exportImages(owner, text, NoteManager.getNotes(), mode, compressFlag, null);
        }
        else
        {
            // mode is stored in bookmarkIndex; as with the other bookmark fields, a newer choice
            // overwrites an older pending one.
            ShareIn.bookmarkPath = text;
            ShareIn.bookmarkIndex = mode;
            ShareIn.bookmarkFlag = compressFlag;
            ActivityResultHandler.runWithRequestCode(owner, 45);
        }
        dialog.dismiss();
    }
}
