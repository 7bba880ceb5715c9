/*
 * Asks another app to view the given file, granting read permission on its URI and adding a
 * FiiNote extra. The MIME type is looked up in the host's settings by file extension.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class OpenFileRunnable
    implements Runnable
{
    final ActivityResultHandler owner;
    private final File file;

    OpenFileRunnable(ActivityResultHandler owner, File file)
    {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run()
    {
        try {
            Intent fileIntent = new Intent("android.intent.action.VIEW");
            fileIntent.putExtra("FiiNote", true);
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String fileName = file.getName();
            String ext = AppUtils.getExtension(fileName);
            String mimeType = owner.host.settingsHolder.getTypeForExt(ext);
            // Without a known type only the file URI is set, leaving the receiving app to work out
            // the type.
            if(mimeType != null)
            {
                fileIntent.setDataAndType(Uri.fromFile(file), mimeType);
            } else
            {
                fileIntent.setData(Uri.fromFile(file));
            }
            owner.host.startActivity(fileIntent);
        } catch (Exception ex) {
            // Any failure, including no app able to handle the file, shows a long open-error
            // toast.
            owner.host.showToast(R.string.prompt_err_open, Toast.LENGTH_LONG);
        }
    }
}
