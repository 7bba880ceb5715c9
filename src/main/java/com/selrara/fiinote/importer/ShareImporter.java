/*
 * Entry points for content shared into the app: shareNote saves it as a new note and
 * shareNoteToFolder adds it to a chosen note. Each runs through a background task behind a
 * progress dialog, and showImportResult then reports the task's outcome.
 */
package com.selrara.fiinote.importer;

import android.app.AlertDialog;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.NoteIndex;

import java.io.File;

public final class ShareImporter {

  public static void shareNote(ShareIn activity, File attach, CharSequence text, CharSequence html, String color, String defaultColor) {
    // The range is -1, and the share tasks never advance the progress.
    ProgressTaskDialog progress = new ProgressTaskDialog(activity, R.string.prompt_processing, -1, null);
    BackgroundTask task = new SharedTextImportTask(html, activity, attach, text, color, defaultColor);
    progress.setListener(task);
    progress.show();
  }

  public static void shareNoteToFolder(ShareIn activity, File attach, CharSequence text, CharSequence html, String color, String defaultColor,
      NoteIndex folder, String noteId) {
    ProgressTaskDialog progress = new ProgressTaskDialog(activity, R.string.prompt_processing, -1, null);
    BackgroundTask task = new SharedFileImportTask(html, folder, noteId, activity, attach, text, color, defaultColor);
    progress.setListener(task);
    progress.show();
  }

  /**
   * On false or null it shows an error toast and finishes the activity. On success, the dialog's
   * OK button and any cancel end in FinishOnCancelListener, while Open starts the editor on the
   * new note.
   */
  protected static void showImportResult(ShareIn activity, Boolean result, String newPath, String newId) {
    if (result == null || !result) {
      Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
      activity.finish();
    }
    else {
      new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(R.string.prompt_import_ok).setCancelable(true)
          .setOnCancelListener(new FinishOnCancelListener(activity)).setPositiveButton(android.R.string.ok, new CancelOnClickListener())
          .setNegativeButton(R.string.open, new OpenNoteOnClickListener(newPath, newId, activity)).show();
    }
  }
}
