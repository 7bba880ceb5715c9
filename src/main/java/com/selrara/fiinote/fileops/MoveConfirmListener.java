/*
 * Handles the choice of a destination in a list dialog when moving a category's notes. An accepted
 * choice opens a yes/no confirmation whose yes button is a MoveProgressListener carrying the
 * chosen index.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.Dialogs;

final class MoveConfirmListener implements DialogInterface.OnClickListener {
   private final NoteIndex folder;
   private final String[] paths;
   private final Context context;
   private final String targetKey;
   private final CategoryBar category;

   MoveConfirmListener(NoteIndex f, String[] paths, Context in, String nn, CategoryBar cat) {
      this.folder = f;
      this.paths = paths;
      this.context = in;
      this.targetKey = nn;
      this.category = cat;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // A choice is ignored, leaving the list open, only when the target is in the same store as
      // the source and is a special folder; any other target proceeds.
      if(this.folder != NoteManager.findStore(this.paths[which]) || !NoteManager.isSpecialFolder(this.paths[which])) {
         Dialogs.showConfirmDialog(this.context, R.string.move_to, NoteManager.folderDir(this.context, this.paths[which]), android.R.string.yes, new MoveProgressListener(this, this.context, this.folder, this.targetKey, this.paths, which, this.category));
         dialog.dismiss();
      }
   }
}
