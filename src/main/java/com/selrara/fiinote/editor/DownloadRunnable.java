/*
 * Asks a separate helper app to download from the cloud into the temporary note directory from the
 * settings. The result comes back to the activity under request code 52. When nothing can handle
 * the action, a dialog pointing the user to the helper package is shown instead.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.fileops.AppSettings;

/* Download from cloud. */
final class DownloadRunnable implements Runnable {
  private final Activity activity;
  private final int requestCode;

  DownloadRunnable(Activity activity) {
    this.activity = activity;

    this.requestCode = 52;
  }

  @Override
  public final void run() {
    Intent fileIntent = new Intent("com.selrara.action.DOWNLOAD");
    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    AppSettings settings = AppSettings.load((Context) null);
    fileIntent.putExtra("FIIDOWNLOAD_DEST", settings.tempNoteDir);
    try
    {
      activity.startActivityForResult(fileIntent, requestCode);
    }
    catch (Exception e)
    {
      // startActivityForResult throws when no activity handles the custom action, and the catch
      // turns any such failure into the prompt to get the helper app.
      Dialogs.showNeedAppDialog(activity, activity.getString(R.string.app_cloud_helper), "com.selrara.fiibackup");
    }
  }
}
