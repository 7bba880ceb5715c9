/*
 * Opens a path or URI in another app with an ACTION_VIEW intent started from the result handler's
 * host. A local file is checked for existence and given a MIME type looked up from its extension,
 * while anything else is parsed as a URI as it stands. Any failure while building or starting the
 * intent shows an error toast.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

/* Open a path/URI with applicable mime type. */
final class OpenFileRunnable2 implements Runnable {
  final ActivityResultHandler owner;

  private final String path;

  OpenFileRunnable2(ActivityResultHandler owner, String path) {
    this.owner = owner;

    this.path = path;
  }

  @Override
  public final void run() {
    try
    {
      Intent fileintent = new Intent(Intent.ACTION_VIEW);
      fileintent.putExtra("FiiNote", true);
      fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      if ((path.indexOf(":") == -1 &&
          path.charAt(0) == '/') ||
          path.startsWith("file:"))
      {
        File archive = AppUtils.toFile(path);
        if (!archive.exists())
        {
          owner.host.showToast(R.string.file_not_found, Toast.LENGTH_LONG);
          return;
        }

        String extension = AppUtils.getExtension(path);
        String mimeType = owner.host.settingsHolder.getTypeForExt(extension);
        // Without a known type the intent carries only the file URI.
        if (mimeType == null) fileintent.setData(Uri.fromFile(archive));
        else
        {
          fileintent.setDataAndType(Uri.fromFile(archive), mimeType);
        }
      }
      else
      {
        fileintent.setData(Uri.parse(path));

      }

      owner.host.startActivity(fileintent);
    }
    catch (Exception e)
    {
      owner.host.showToast(R.string.prompt_err_open, Toast.LENGTH_LONG);
    }
  }
}
