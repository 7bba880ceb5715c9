/*
 * Open-button handler on the import result dialog: it cancels the dialog, records which note to
 * show and starts the editor in a fresh task.
 */
package com.selrara.fiinote.importer;

import android.content.DialogInterface;
import android.content.Intent;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.IntentStack;

final class OpenNoteOnClickListener implements DialogInterface.OnClickListener {
  private final String noteId;

  private final String folderId;

  private final ShareIn activity;

  OpenNoteOnClickListener(String noteId, String folderId, ShareIn activity) {
    this.noteId = noteId;
    this.folderId = folderId;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Cancelling fires the dialog's cancel listener, which ShareImporter sets to finish the share
    // activity.
    dialog.cancel();
    IntentStack.pendingCount = 1;
    IntentStack.clearStack();

    // The first value goes to setCurrentBook and the second, if not null, to setCurrentPage; the
    // share tasks pass the folder name, then the note id.
    AppSettings.setCurrentBook(noteId);
    if (folderId != null)
      AppSettings.setCurrentPage(folderId);

    Intent intent = new Intent(activity, FiiNote.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
  }
}
