/*
 * Background task that copies the data referenced by the result intent into the given file. On
 * success it imports that file into the editor's drawing manager; a null or false copy result
 * skips the import.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import java.io.File;

final class ImportCallback
    implements com.selrara.fiinote.dialog.BackgroundTask
{
    final ActivityResultHandler owner;
    private final File file;
    private final Intent intent;

    ImportCallback(ActivityResultHandler owner, File file, Intent intent)
    {
        this.owner = owner;
        this.file = file;
        this.intent = intent;
    }

    @Override
    public final Object runInBackground()
    {
        return ActivityResultHandler.copyUriToFile(owner.host, file, intent);
    }

    @Override
    public final void onResult(Object result)
    {
        Boolean copied = (Boolean)result;
        if(copied != null && copied.booleanValue())
        {
            owner.host.editor.drawManager.importFile(file, true, 0, -1, true, false, null);
        }
    }
}
