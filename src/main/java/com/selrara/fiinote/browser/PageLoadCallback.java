/*
 * Loads search results for the browser as a background task. runInBackground builds a new
 * PageGridAdapter from FindHelper's results, using the activity's editor cache, search index, key
 * and the progress dialog. onResult then installs that adapter on the activity, applies the
 * notebook's typeface and shows the pages, so it expects runInBackground to have run first.
 */
package com.selrara.fiinote.browser;

import android.graphics.Typeface;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.search.FindHelper;

final class PageLoadCallback implements BackgroundTask {
   private final boolean reload;
   final BrowserActivity activity;
   private final ProgressTaskDialog book;
   /**
    * volatile, so the adapter written in runInBackground is visible when read from another thread.
    */
   private volatile PageGridAdapter pendingAdapter;

   PageLoadCallback(BrowserActivity activity, ProgressTaskDialog book, boolean reload) {
      this.activity = activity;
      this.book = book;
      this.reload = reload;
   }

   /**
    * Runs in the background and builds a new adapter with results built from searchIndex and
    * searchKey. It always returns true.
    */
   public final Object runInBackground() {
      this.pendingAdapter = new PageGridAdapter(this.activity, FindHelper.buildSearchResults(this.activity, this.activity.editorCache, this.activity.searchIndex, this.activity.searchKey, this.book), null);
      return true;
   }

   public final void onResult(Object result) {
      // The typeface comes from the nameText of the note info found under the stripped notebook
      // path in its store.
      Typeface typeface = AppSettings.getTypeface(NoteManager.findStore(this.activity.notebookPath).getNoteInfo(NoteManager.stripFolder(this.activity.notebookPath)).nameText);
      this.activity.currentAdapter = this.pendingAdapter;
      this.activity.currentAdapter.setTypeface(typeface);
      // The reload flag given to the constructor is passed straight to showPages.
      this.activity.showPages(this.reload);
   }
}
