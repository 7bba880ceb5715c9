/*
 * Confirm-button handler for the archive import prompt: it dismisses the dialog, stops the layout
 * observer and starts NoteImportTask behind a progress dialog with a range of 100.
 */
package com.selrara.fiinote.importer;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.R;

final class ImportConfirmListener implements DialogInterface.OnClickListener {

  private final Context context;

  private final String sourcePath;

  /**
   * Category name filled in by NoteImportTask during the import and read again in its onResult.
   */
  String sourceName;
  
  private final NoteIndex folder;

  ImportConfirmListener(Context context, String sourcePath, NoteIndex folder) {
    this.context = context;
    this.sourcePath = sourcePath;
    this.folder = folder;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();

    // Stopped here; NoteImportTask.onResult starts watching again.
    AppSettings.load(context).layout.observer.stopWatching();

    ProgressTaskDialog progress = new ProgressTaskDialog(context, R.string.prompt_processing, 100, null);
    BackgroundTask task = new NoteImportTask(this, context, sourcePath, progress, folder);
    progress.setListener(task);
    progress.show();
  }
}
