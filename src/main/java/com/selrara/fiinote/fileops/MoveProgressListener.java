/*
 * Yes-button listener of the move confirmation. It runs a MoveWorker in a ProgressTaskDialog,
 * passing the source store, the source category key, the destination list, the chosen index and
 * the category bar.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

final class MoveProgressListener implements DialogInterface.OnClickListener {
   final MoveConfirmListener parent;
   private final Context context;
   private final NoteIndex folder;
   private final String targetKey;
   private final String[] names;
   private final int index;
   private final CategoryBar category;

   MoveProgressListener(MoveConfirmListener p, Context in, NoteIndex f, String nn, String[] nnn, int which, CategoryBar cat) {
      this.parent = p;
      this.context = in;
      this.folder = f;
      this.targetKey = nn;
      this.names = nnn;
      this.index = which;
      this.category = cat;
   }

   /**
    * Both arguments are unused; the destination index was fixed when the list entry was picked.
    */
   @Override
   public final void onClick(DialogInterface dialog1, int which1) {
      (new ProgressTaskDialog(this.context, R.string.prompt_processing, -1, new MoveWorker(this, this.context, this.folder, this.targetKey, this.names, this.index, this.category))).show();
   }
}
