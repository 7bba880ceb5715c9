/*
 * Creates image notes, each holding one page whose background is a placeholder for the image file.
 * importImage builds and saves a single note and returns its storage id. importImages shows a
 * progress dialog sized to the number of paths and lets ImageImportTask call importImage for each.
 */
package com.selrara.fiinote.importer;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.ImagePlaceholder;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;
import java.io.IOException;

public final class ImageNoteImporter {

  public static String importImage(Context context, File image, NoteIndex folder, String categoryId, long createdTime, boolean removeSrc)
      throws IOException {
    String theNew = null;
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Only the image bounds are read, no pixels; a file that isn't a readable image leaves width
    // and height non-positive, and the method returns null.
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(image.getAbsolutePath(), opts);

    if (opts.outHeight > 0 && opts.outWidth > 0) {
      String categoryId2 = folder.getPrefix() + categoryId;
      String noteId = NoteEntry.newId();
      image = AppUtils.renameWithHash(image, NoteFile.buildAttachDirPath(categoryId2, noteId), ".jpg", removeSrc);
      if (image != null) {
        Page page = new Page();
        ImagePlaceholder ipl = new ImagePlaceholder();
        ipl.fileSuffix = image.getName();
        ipl.height = opts.outHeight;
        ipl.width = opts.outWidth;
        page.setBackground(ipl);

        NoteFile nt = new NoteFile(categoryId2, noteId, null, page);

        nt.createdTime = createdTime;

        // zoom = screen size
        int pw = context.getResources().getDisplayMetrics().widthPixels - 2 * (int)(14.0f * AppSettings.scale);
        int zoom = (int) (nt.calcZoomPercent(0) / nt.calcScale(pw));
        nt.setZoom(zoom);

        page.markDirty();
        // A failed save throws rather than returning null, so callers can tell it apart from a
        // non-image file.
        if (nt.save(context, true, false, true))
          theNew = nt.storage;
        else
          throw new IOException();
      }
    }
    return theNew;
  }

  public static void importImages(Context context, final String[] imagePaths, NoteIndex folder, String categoryId) {
    ProgressTaskDialog progress = new ProgressTaskDialog(context, R.string.prompt_processing, imagePaths.length, null);
    BackgroundTask task = new ImageImportTask(imagePaths, context, folder, categoryId, progress);
    progress.setListener(task);
    progress.show();
  }
}
