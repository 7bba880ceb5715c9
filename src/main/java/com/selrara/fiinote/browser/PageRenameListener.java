/*
 * Backs a text-input dialog that sets a note's title. bindView fills the field with the current
 * title, or shows a generated title as a hint. confirm writes the trimmed new title to the note
 * file and redraws whichever view is visible. Both methods look the note up by originalName in the
 * current notebook's index and do nothing when it is not found.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TextInputHandler;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;

final class PageRenameListener implements TextInputHandler {
   final BrowserActivity activity;
   private final String originalName;

   PageRenameListener(BrowserActivity activity, String originalName) {
      this.activity = activity;
      this.originalName = originalName;
   }

   public final void confirm(View view) {
      NoteIndex notebook = NoteManager.findStore(this.activity.notebookPath);
      NoteEntry note = notebook.findNoteById(this.originalName);
      if (note != null) {
         String title = ((EditText)view.findViewById(R.id.editValue)).getText().toString().trim();
         // An empty or blank entry clears the title to null rather than storing an empty string.
         if (title.length() == 0) {
            title = null;
         }

         boolean changed = false;
         // The reference check treats two nulls as unchanged, and equals covers the rest, so
         // entering the same text saves nothing.
         if (title != note.title && (title == null || !title.equals(note.title))) {
            NoteFile noteFile;
            // An existing note file must open or the change is dropped; a missing file gets a new
            // NoteFile for the same folder and name so the title can still be saved.
            if ((new File(NoteFile.buildFilePath(note.folder, note.fileName))).exists()) {
               noteFile = NoteFile.openNote(note, -1, false, false);
               if (noteFile == null) {
                  return;
               }
            } else {
               noteFile = new NoteFile(note.folder, note.fileName, null, null);
            }

            noteFile.title = title;
            noteFile.dirty = true;
            // If the save fails, nothing is redrawn and the old title stays on screen.
            if (!noteFile.save(this.activity, false, true, true)) {
               return;
            }

            changed = true;
         }

         if (changed) {
            // Only the visible list or grid is redrawn.
            if (this.activity.pageList.getVisibility() == View.VISIBLE) {
               this.activity.pageList.invalidateViews();
            }

            if (this.activity.pageGrid.getVisibility() == View.VISIBLE) {
               this.activity.pageGrid.invalidateViews();
            }
         }
      }

   }

   public final void bindView(View view) {
      NoteIndex notebook = NoteManager.findStore(this.activity.notebookPath);
      NoteEntry note = notebook.findNoteById(this.originalName);
      if (note != null) {
         EditText editText = (EditText)view.findViewById(R.id.editValue);
         // When getTitle(false) is null, getTitle(true) appears only as a hint, so confirming an
         // untouched field keeps the title null.
         String title = note.getTitle(false);
         if (title == null) {
            editText.setHint(note.getTitle(true));
         } else {
            editText.setText(title);
            // The whole title is selected, so typing replaces it.
            editText.setSelection(0, title.length());
         }
      }

   }

   public final void reset(View view) {
   }
}
