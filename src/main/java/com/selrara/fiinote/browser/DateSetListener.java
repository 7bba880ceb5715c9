/*
 * Applies the date chosen in a date picker to a fixed set of note paths in one note index, then
 * reloads the browser list only when that update reports success.
 */
package com.selrara.fiinote.browser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
   final BrowserActivity activity;
   private final String[] selectedPaths;
   private final NoteIndex book;

   DateSetListener(BrowserActivity activity, NoteIndex book, String[] selectedPaths) {
      this.activity = activity;
      this.book = book;
      this.selectedPaths = selectedPaths;
   }

   public final void onDateSet(DatePicker picker, int year, int month, int day) {
      // DatePicker reports the month zero-based, and it is passed on unchanged; a false result
      // leaves the list as it is.
      if (NoteManager.touchNotes(this.activity, this.book, this.selectedPaths, year, month, day)) {
         this.activity.reloadAdapter(true, true);
      }

   }
}
