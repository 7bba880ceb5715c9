/*
 * Background task that turns a list of image files into notes in one folder category, advancing
 * the shared progress dialog once per image. It takes the sync-state lock and then the
 * note-manager lock, imports each path and remembers the first note created. If any note was made,
 * it reorders and saves the folder index. onResult hands the outcome, that first note and the
 * category to the import result dialog.
 */
package com.selrara.fiinote.importer;

import android.content.Context;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.storage.SyncState;

import java.io.File;

final class ImageImportTask implements BackgroundTask {
  private final String[] imagePaths;

  private final Context context;

  private final NoteIndex folder;

  private final String categoryId;

  private final ProgressTaskDialog progressDialog;

  /**
   * Id of the first note created, or null when no image was imported; read by onResult.
   */
  String resultPath;

  ImageImportTask(String[] imagePaths, Context context, NoteIndex folder, String categoryId, ProgressTaskDialog progressDialog) {
    this.imagePaths = imagePaths;
    this.context = context;
    this.folder = folder;
    this.categoryId = categoryId;
    this.progressDialog = progressDialog;
    resultPath = null;
  }

  private Boolean importAll() {
    try {
      Thread.sleep(1000);
    }
    catch (Exception ex) {
    }

    try {
      SyncState syncState = SyncState.getInstance();
      if (syncState == null) {
        return false;
      }
      synchronized (syncState.lock) {
        synchronized (NoteManager.lock) {
          long time = System.currentTimeMillis();
          // createdTime goes up by one per image so the notes keep the input order, e.g. three
          // images get t, t+1, t+2.
          for (String imagePath : imagePaths) {
            String theNew = ImageNoteImporter.importImage(context, new File(imagePath), folder, categoryId, time++, true);

            if (resultPath == null && theNew != null) {
              resultPath = theNew;
            }

            progressDialog.incrementProgressBy(1);
          }

          if (resultPath != null) {
            folder.normalizeNoteOrder(null);
            folder.resetSearchCursor();

            folder.putCategory(categoryId, 0, null);

            folder.saveIndex(context);
          }
        }
      }
    }
    catch (Exception ex) {
      return false;
    }

    return true;
  }

  @Override
  public final Object runInBackground() {
    return importAll();
  }

  @Override
  public final void onResult(Object value) {
    ImportResultDialog.showImportResult(context, (Boolean) value, resultPath, folder.getPrefix() + categoryId);
  }
}
