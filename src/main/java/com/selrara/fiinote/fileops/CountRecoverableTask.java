/*
 * Background task that has the notes, archive and trash stores import orphan files, sums the
 * counts they return, and shows the total by putting it in place of %s in the prompt_recover
 * message.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.Dialogs;

final class CountRecoverableTask implements BackgroundTask {
   private final Context context;

   CountRecoverableTask(Context mContext) {
      this.context = mContext;
   }

   /**
    * Holds NoteManager.lock across all three imports, so other code using that lock cannot change
    * the stores in between.
    */
   private Integer countRecoverable() {
      synchronized(NoteManager.lock) {
         int nb = NoteManager.getNotes().importOrphanFiles(this.context);
         nb += NoteManager.getArchive().importOrphanFiles(this.context);
         nb += NoteManager.getTrash().importOrphanFiles(this.context);
         return Integer.valueOf(nb);
      }
   }

   @Override
   public final Object runInBackground() {
      return this.countRecoverable();
   }

   @Override
   public final void onResult(Object result) {
      Integer nb = (Integer)result;
      // A null result is shown as 0.
      Dialogs.showMessageDialog(this.context, R.string.prompt, this.context.getString(R.string.prompt_recover).replace("%s", nb == null?"0":nb.toString()));
   }
}
