/*
 * Confirmation listener for deleting notes. Any button clears the shared hint and runs a TrashTask
 * in a progress dialog, passing the note paths, the source store, the category bar and the
 * category names.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

final class TrashConfirmListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final NoteIndex folder;
   private final String[] paths;
   private final CategoryBar category;
   private final String[] names;

   /**
    * names is passed on to TrashTask, which removes those categories from the store when a
    * category bar is present.
    */
   TrashConfirmListener(Context in, String[] paths, NoteIndex folder, CategoryBar cat, String[] nn) {
      this.context = in;
      this.folder = folder;
      this.paths = paths;
      this.category = cat;
      this.names = nn;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppSettings.currentHint = null;
      (new ProgressTaskDialog(this.context, R.string.prompt_processing, -1, new TrashTask(this, this.context, this.paths, this.folder, this.category, this.names))).show();
   }
}
