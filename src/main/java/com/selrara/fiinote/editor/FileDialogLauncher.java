/*
 * Opens the FileDialog activity for a result. It always sends whether a file is needed, and
 * optionally sends folders to exclude, a start path and an extension. If the launch throws, the
 * exception is swallowed.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.selrara.fiinote.file.FileDialog;

final class FileDialogLauncher
    implements Runnable
{
    private final Activity activity;
    private final boolean needFile;
    private final String excludeFolders;
    private final String startPath;
    private final int requestCode;
    private final String extension;

    FileDialogLauncher(Activity activity, boolean needFile, String excludeFolders, String startPath, String extension, int requestCode)
    {
        this.activity = activity;
        this.needFile = needFile;
        this.excludeFolders = excludeFolders;
        this.startPath = startPath;
        this.extension = extension;
        this.requestCode = requestCode;
    }

    @Override
    public final void run()
    {
        Intent i = new Intent(activity, FileDialog.class);
        i.putExtra("NEED_FILE", needFile);
        if(excludeFolders != null)
        {
            i.putExtra("EXCLUDE_FOLDERS", excludeFolders);
        }
        // The start path falls back to the external storage root when none is given and storage is
        // mounted; otherwise START_PATH is not sent.
        if(startPath != null)
        {
            i.putExtra("START_PATH", startPath);
        } else
        if(com.selrara.fiinote.io.AppUtils.isStorageMounted())
        {
            i.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        if(extension != null)
        {
            i.putExtra("EXTENSION", extension);
        }
        try {
            activity.startActivityForResult(i, requestCode);
        } catch (Exception ex) {
        }
    }
}
