/*
 * Handles the choice of a destination in a list dialog when copying notes. If the chosen path's
 * folder part is the $$$$ marker, a new-folder dialog asks for a name and CopyCallback starts the
 * copy. Otherwise a yes/no confirmation naming the folder is shown, and OptionClickListener
 * handles its answer.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.NewFolderDialog;

final class CopyConfirmListener implements DialogInterface.OnClickListener {
   private final String[] paths;
   private final Context context;
   private final NoteIndex folder;
   private final String targetKey;
   private final String[] names;

   CopyConfirmListener(String[] paths, Context in, NoteIndex f, String nn, String[] nnn) {
      this.paths = paths;
      this.context = in;
      this.folder = f;
      this.targetKey = nn;
      this.names = nnn;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if("$$$$".equals(NoteManager.stripFolder(this.paths[which]))) {
         (new NewFolderDialog(this.context, NoteManager.rootFolder(this.paths[which]), new CopyCallback(this, this.context, this.folder, this.targetKey, this.names))).show();
      } else {
         Dialogs.showConfirmDialog(this.context, R.string.copy_to, NoteManager.folderDir(this.context, this.paths[which]), android.R.string.yes, new OptionClickListener(this, this.context, this.folder, this.targetKey, this.paths, which, this.names));
         // Dismissed only on this branch; in the new-folder branch the list dialog is left open.
         dialog.dismiss();
      }

   }
}
