/*
 * Hands a PDF path to a separate converter app, together with an output folder under the temporary
 * note directory where the extracted images go. The folder is deleted and recreated first, so
 * images from an earlier run do not mix in. When the activity is a ShareIn, its keepOpen flag
 * records the launch outcome: false when the converter started, true when it could not be started.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

/* Extract images from a pdf file. */
final class Pdf2JpgRunnable implements Runnable {
  private final String path;

  private final Activity activity;

  Pdf2JpgRunnable(String path, Activity activity) {
    this.path = path;

    this.activity = activity;
  }

  @Override
  public final void run() {
    Intent fileIntent = new Intent("com.selrara.action.PDF2JPGS");
    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    fileIntent.putExtra("PDF_PATH", path);
    AppSettings settings = AppSettings.load((Context) null);
    // The directory string is joined directly with pdf/, so it must already end with a separator.
    String pics = settings.tempNoteDir + "pdf/";
    File fpics = new File(pics);
    AppUtils.deleteRecursive(fpics);
    fpics.mkdirs();
    fileIntent.putExtra("PDF2JPGS_PATH", pics);
    try
    {
      activity.startActivityForResult(fileIntent, 3);
      if (activity instanceof ShareIn) {
        ((ShareIn) activity).keepOpen = false;
      }
    }
    catch (Exception e)
    {
      if (activity instanceof ShareIn) {
        ((ShareIn) activity).keepOpen = true;
      }
      // Reached when no app handles the action; the dialog names the converter package to get.
      Dialogs.showNeedAppDialog(activity, activity.getString(R.string.app_pdf2images), "com.selrara.pdf2jpg");
    }
  }
}
