/*
 * Background task started by TrashConfirmListener that deletes the given note paths from the
 * source store through NoteManager.deleteNotes, then shows a deleted toast. runInBackground always
 * returns true and onResult never reads the result. With a category bar present, the named
 * categories are removed from the store and the bar shows the store's all-notes view. Otherwise
 * the browser list or the editor's current note is refreshed.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNote;

final class TrashTask implements BackgroundTask {
   final TrashConfirmListener parent;
   private final Context context;
   private final NoteIndex folder;
   private final String[] paths;
   private final CategoryBar category;
   private final String[] names;

   TrashTask(TrashConfirmListener p, Context in, String[] paths, NoteIndex folder, CategoryBar cat, String[] nn) {
      this.parent = p;
      this.context = in;
      this.folder = folder;
      this.paths = paths;
      this.category = cat;
      this.names = nn;
   }

   @Override
   public final Object runInBackground() {
      NoteManager.deleteNotes(this.context, this.paths, this.folder);
      return Boolean.valueOf(true);
   }

   @Override
   public final void onResult(Object result) {
      // Unlike the move tasks, this does not clear the shared hint; TrashConfirmListener clears it
      // before starting the task.
      Toast.makeText(this.context, R.string.deleted, Toast.LENGTH_LONG).show();
      if(this.category != null) {
         this.folder.removeCategories(this.context, this.names);
         this.category.currentPath = this.category.resolvePath((new StringBuilder(String.valueOf(this.folder.getPrefix()))).append("##all").toString(), false);
         this.category.showCategory(this.category.currentPath);
      } else if(this.context instanceof BrowserActivity) {
         ((BrowserActivity)this.context).reloadAdapter(false, true);
      } else if(this.context instanceof FiiNote) {
         ((FiiNote)this.context).readPage(((FiiNote)this.context).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
      }

   }
}
