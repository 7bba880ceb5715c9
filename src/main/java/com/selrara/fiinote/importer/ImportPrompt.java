/*
 * Asks the user to confirm importing an archive into a folder, and on yes hands over to
 * ImportConfirmListener.
 */
package com.selrara.fiinote.importer;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;

public final class ImportPrompt {

  public static void show(Context context, String sourcePath, NoteIndex folder) {
    // %1 becomes the source file name and %2 the path fiinote/<folder title>/.
    String message = context.getString(R.string.import__to_)
        .replace("%1", AppUtils.getFileName(sourcePath))
        .replace("%2", "fiinote/" + NoteManager.folderTitle(context, folder.getPrefix()) + "/");
    Dialogs.showConfirmDialog(context, R.string.prompt, message, android.R.string.yes,
        new ImportConfirmListener(context, sourcePath, folder));
  }
}
