/*
 * Background task that calls NoteManager.deleteStorage and then has the notes, archive and trash
 * stores purge unused files. It adds the amounts they return to the size passed in and shows the
 * total in kilobytes in the prompt_clearnouse message.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.Dialogs;

final class UnusedSizeTask implements BackgroundTask {
   private final long size;
   private final Context context;

   UnusedSizeTask(long size, Context mContext) {
      this.size = size;
      this.context = mContext;
   }

   private Long measureUnused() {
      // deleteStorage runs before NoteManager.lock is taken; only the three purges happen under
      // the lock.
      NoteManager.deleteStorage();
      synchronized(NoteManager.lock) {
         long totalSize = this.size;
         totalSize += NoteManager.getNotes().purgeUnusedFiles();
         totalSize += NoteManager.getArchive().purgeUnusedFiles();
         totalSize += NoteManager.getTrash().purgeUnusedFiles();
         return Long.valueOf(totalSize);
      }
   }

   @Override
   public final Object runInBackground() {
      return this.measureUnused();
   }

   @Override
   public final void onResult(Object result) {
      Long sz = (Long)result;
      // Integer division by 1024 truncates, e.g. 3000 shows as 2; a null result shows 0.
      Dialogs.showMessageDialog(this.context, R.string.prompt, this.context.getString(R.string.prompt_clearnouse).replace("%s", sz == null?"0":"" + sz.longValue() / 1024L));
   }
}
