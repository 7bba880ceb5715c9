/*
 * AsyncTask that renders a preview for each note returned by listNotesWithoutFile in the browser's
 * notebook and saves it as thumbnail.jpg in that note's storage directory. Afterwards it redraws
 * the grid if visible and hides anchorView. All drawing reuses the browser's single previewBitmap
 * and the shared default text-style brush, one note at a time.
 */
package com.selrara.fiinote.browser;

import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;
import java.util.Iterator;

final class ThumbnailTask extends AsyncTask {
   private final View anchorView;
   /**
    * Reaches the browser activity through its browser field.
    */
   final CircleProgressHandler activity;

   ThumbnailTask(CircleProgressHandler activity, View anchorView) {
      this.activity = activity;
      this.anchorView = anchorView;
   }

   private Long generateThumbnails() {
      try {
         // Draw each listed page onto the preview bitmap and store it as that page's thumbnail
         Iterator iterator = NoteManager.findStore(this.activity.browser.notebookPath).listNotesWithoutFile().iterator();

         while(iterator.hasNext()) {
            NoteEntry entry = (NoteEntry)iterator.next();
            NoteFile file = NoteFile.openNote(entry, -1, false, false);
            // Notes that fail to open or are encrypted are skipped and get no thumbnail from this
            // run.
            if (file != null && !file.encrypted) {
               // OR with -16777216 sets every bit of the top byte, making the ARGB color fully
               // opaque; the brush gets the same color before drawing.
               int color = -16777216 | file.resolveTextColor();
               this.activity.browser.previewBitmap.eraseColor(color);
               Canvas canvas = new Canvas(this.activity.browser.previewBitmap);
               BrushRegistry.DEFAULT.textStyleBrush.strokePaint.setColor(color);
               PageImageExporter.drawPreview(this.activity.browser, file, canvas, false);
               // Saved right after drawing, before the next note erases the shared bitmap.
               BitmapCache.saveBitmap(this.activity.browser.previewBitmap, new File(file.getStorageDir() + "thumbnail.jpg"), null);
            }
         }
      } catch (Throwable ignored) {
      }

      return null;
   }

   protected final Object doInBackground(Object... params) {
      return this.generateThumbnails();
   }

   protected final void onCancelled() {
      super.onCancelled();

      try {
         // The anchor view is left alone while the browser is finishing.
         if (!this.activity.browser.isFinishing()) {
            // If the task is cancelled, the anchor view is hidden without any grid redraw.
            this.anchorView.setVisibility(View.GONE);
         }
      } catch (Throwable ignored) {
      }

   }

   protected final void onPostExecute(Object result) {
      try {
         // Returning here while finishing also skips hiding the anchor view below.
         if (this.activity.browser.isFinishing()) {
            return;
         }

         // onPostExecute runs on the UI thread, where only a visible grid is redrawn to pick up
         // the saved thumbnails.
         if (this.activity.browser.pageGrid.getVisibility() == View.VISIBLE) {
            this.activity.browser.pageGrid.invalidateViews();
         }
      } catch (Throwable ignored) {
         ;
      }

      this.anchorView.setVisibility(View.GONE);
   }
}
