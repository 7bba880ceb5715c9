/*
 * Two-way choice for a file shared into ShareIn. Item 0 passes the file, title, message, subject
 * and extra text straight to ShareImporter.shareNote. Any other item stores them in ShareIn's
 * static bookmark fields and runs request code 46 through ActivityResultHandler. The dialog is
 * dismissed in both cases.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.importer.ShareImporter;

import java.io.File;

final class ShareFileListener implements DialogInterface.OnClickListener
{
    final ShareIn owner;
    
    private final File file;
    
    private final CharSequence title, message;
    
    private final String subject, extraText;
    
    ShareFileListener(ShareIn owner, File file, CharSequence title, CharSequence message, String subject,
        String extraText)
    {
        this.owner = owner;
        this.file = file;
        this.title = title;
        this.message = message;
        this.subject = subject;
        this.extraText = extraText;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            ShareImporter.shareNote(owner, file, title, message, subject, extraText);
        }
        else
        {
            // The static fields hold only one pending share, so starting another before request 46
            // is handled overwrites these values.
            ShareIn.bookmarkFile = file;
            ShareIn.bookmarkTitle = title;
            ShareIn.bookmarkNote = message;
            ShareIn.bookmarkName = subject;
            ShareIn.bookmarkExtra = extraText;
            ActivityResultHandler.runWithRequestCode(owner, 46);
        }
        dialog.dismiss();
    }
}
