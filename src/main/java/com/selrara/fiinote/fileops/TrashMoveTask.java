/*
 * Background task that moves the given note paths into the ##trashbox/ folder through
 * NoteManager.moveNotesTo, then reports the result with a toast. When a category bar is present,
 * the store drops the given category names and the bar switches to the store's all-notes view.
 * Otherwise a BrowserActivity reloads its list or a FiiNote editor rereads its current or default
 * note.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNote;

final class TrashMoveTask implements BackgroundTask {
   private final Context context;
   private final String[] paths;
   private final NoteIndex folder;
   private final CategoryBar category;
   private final String[] names;

   TrashMoveTask(Context context, String[] paths, NoteIndex folder, CategoryBar category, String[] names) {
      this.context = context;
      this.paths = paths;
      this.folder = folder;
      this.category = category;
      this.names = names;
   }

   @Override
   public final Object runInBackground() {
      // Goes through the same move routine as ordinary moves, with the trash folder as the target,
      // rather than through deleteNotes.
      return NoteManager.moveNotesTo(this.context, this.paths, this.folder, "##trashbox/");
   }

   @Override
   public final void onResult(Object result) {
      Boolean ok = (Boolean)result;
      if(ok != null && ok.booleanValue()) {
         // Success uses a short toast; failure uses a long one.
         Toast.makeText(this.context, R.string.prompt_page2trash, Toast.LENGTH_SHORT).show();
      } else {
         Toast.makeText(this.context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
      }

      AppSettings.currentHint = null;
      if(this.category != null) {
         // removeCategories runs whatever the move result was.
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
