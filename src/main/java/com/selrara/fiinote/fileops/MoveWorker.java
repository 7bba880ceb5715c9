/*
 * Background task behind MoveProgressListener that moves every note in a source category to the
 * destination picked from the list, then reports success or failure with a toast. With a category
 * bar present, it also prunes the moved category's subcategories that no longer hold notes from
 * the source store, saving the index if any were removed. It then resets the bar to the store's
 * all-notes view. Otherwise it refreshes the browser or editor that started it.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteEntry;

import java.util.Iterator;

final class MoveWorker implements BackgroundTask {
   final MoveProgressListener parent;
   private final Context context;
   private final NoteIndex folder;
   private final String targetKey;
   private final String[] names;
   private final int index;
   private final CategoryBar category;

   MoveWorker(MoveProgressListener p, Context in, NoteIndex f, String nn, String[] nnn, int which, CategoryBar cat) {
      this.parent = p;
      this.context = in;
      this.folder = f;
      this.targetKey = nn;
      this.names = nnn;
      this.index = which;
      this.category = cat;
   }

   @Override
   public final Object runInBackground() {
      // The note ids are looked up from targetKey when the task runs; the destination is
      // names[index], the entry picked in the list dialog.
      return NoteManager.moveNotesTo(this.context, this.folder.noteIdsInCategory(targetKey), this.folder, this.names[this.index]);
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
         NoteIndex folder = this.folder;
         Context ctx = context;
         String key = this.targetKey;
         // Drop subcategories of the moved category that no longer hold any live note.
         synchronized (NoteManager.lock) {
            boolean modified = false;

            for (Iterator iterator = folder.categories.keySet().iterator(); iterator.hasNext(); ) {
               String category = (String) iterator.next();
               // Only categories below the moved one qualify, e.g. key work matches ##work/a and
               // ##work/a/b but not ##work itself or ##worker/a.
               if (category.startsWith((new StringBuilder("##")).append(key).append("/").toString())) {
                  boolean used = false;
                  // Linear scan of the store's note list. A note keeps a category only if its
                  // folder, with the folder part stripped, equals the category exactly and it is
                  // not deleted remotely. The cost is categories times notes.
                  for (NoteEntry entry = (NoteEntry) folder.noteList.head; entry != null; entry = (NoteEntry) entry.next) {
                     if (NoteManager.stripFolder(entry.folder).equals(category) && !entry.isDeletedRemotely()) {
                        used = true;
                        break;
                     }
                  }

                  if (!used) {
                     // Removing through the iterator rather than the map avoids
                     // ConcurrentModificationException during the key-set walk.
                     iterator.remove();
                     modified = true;
                  }
               }
            }

            // The index is saved once after the loop, and only if something was removed. A failed
            // save shows an error toast, but the removals stay in memory.
            if (modified && !folder.saveIndex(ctx)) {
               Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
            }
         }

         category.currentPath = category.resolvePath((new StringBuilder(String.valueOf(this.folder.getPrefix()))).append("##all").toString(), false);
         category.showCategory(category.currentPath);
      } else if(this.context instanceof BrowserActivity) {
         ((BrowserActivity)this.context).reloadAdapter(false, true);
      } else if(this.context instanceof FiiNote) {
         ((FiiNote)this.context).readPage(((FiiNote)this.context).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
      }

   }
}
