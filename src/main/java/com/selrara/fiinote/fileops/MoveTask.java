/*
 * Background task that moves the given note paths from a store to the target key through
 * NoteManager.moveNotesTo, then reports the outcome with a toast. The extra category key matters
 * only when a category bar is present. In that case the category is deleted from the store and the
 * bar switches to the store's all-notes view. Otherwise the browser list or the editor's current
 * note is refreshed.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNote;

final class MoveTask implements BackgroundTask {
   private final Context context;
   private final String[] paths;
   private final NoteIndex folder;
   private final String targetKey;
   private final CategoryBar category;
   private final String categoryKey;

   MoveTask(Context in, String[] paths, NoteIndex folder, String targetKey, CategoryBar category, String categoryKey) {
      this.context = in;
      this.paths = paths;
      this.folder = folder;
      this.targetKey = targetKey;
      this.category = category;
      this.categoryKey = categoryKey;
   }

   @Override
   public final Object runInBackground() {
      // Whatever moveNotesTo returns reaches onResult as a Boolean; null counts as failure.
      return NoteManager.moveNotesTo(this.context, this.paths, this.folder, this.targetKey);
   }

   @Override
   public final void onResult(Object result) {
      Boolean ok = (Boolean)result;
      if(ok != null && ok.booleanValue()) {
         Toast.makeText(this.context, R.string.moved, Toast.LENGTH_LONG).show();
      } else {
         Toast.makeText(this.context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
      }

      AppSettings.currentHint = null;
      if(this.category != null) {
         // stripFolder removes the folder part of the key before deleting; this runs whether or
         // not the move succeeded.
         this.folder.deleteCategory(this.context, NoteManager.stripFolder(this.categoryKey));
         this.category.currentPath = this.category.resolvePath((new StringBuilder(String.valueOf(this.folder.getPrefix()))).append("##all").toString(), false);
         this.category.showCategory(this.category.currentPath);
      } else if(this.context instanceof BrowserActivity) {
         ((BrowserActivity)this.context).reloadAdapter(false, true);
      } else if(this.context instanceof FiiNote) {
         ((FiiNote)this.context).readPage(((FiiNote)this.context).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
      }

   }
}
