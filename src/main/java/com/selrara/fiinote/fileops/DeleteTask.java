/*
 * Background task that resets the trash store's index, then shows a deleted toast and refreshes
 * the screen it was started from.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNote;

final class DeleteTask implements BackgroundTask {
   final DeleteConfirmListener parent;
   private final Context context;
   private final CategoryBar category;

   DeleteTask(DeleteConfirmListener p, Context in, CategoryBar category) {
      this.parent = p;
      this.context = in;
      this.category = category;
   }

   @Override
   public final Object runInBackground() {
      NoteManager.getTrash().resetIndex(this.context);
      // The result is always true and onResult never reads it.
      return Boolean.valueOf(true);
   }

   @Override
   public final void onResult(Object result) {
      Toast.makeText(this.context, R.string.deleted, Toast.LENGTH_LONG).show();
      // Clears the shared hint before refreshing.
      AppSettings.currentHint = null;
      // The refresh depends on the caller. A category bar is pointed at the trash's prefix plus
      // ##all; otherwise a BrowserActivity reloads its list, or a FiiNote editor rereads its
      // current or default note. Other contexts get no refresh.
      if(this.category != null) {
         this.category.currentPath = this.category.resolvePath((new StringBuilder(String.valueOf(NoteManager.getTrash().getPrefix()))).append("##all").toString(), false);
         this.category.showCategory(this.category.currentPath);
      } else if(this.context instanceof BrowserActivity) {
         ((BrowserActivity)this.context).reloadAdapter(false, false);
      } else if(this.context instanceof FiiNote) {
         ((FiiNote)this.context).readPage(((FiiNote)this.context).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
      }

   }
}
