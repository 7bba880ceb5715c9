/*
 * Applies the book picker's OK. Work is done only when the host context is not a FiiNote, or is a
 * FiiNote whose isSaved flag is false. It reads the trimmed title, saves it into the note if it
 * changed, and moves the note's storage to the chosen folder if the note id does not match that
 * folder. If either step happened, it clears the current hint, hides the category bar and reloads
 * the page. A failed save stops everything; a failed move only shows a toast.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.category.CategoryGroup;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;

final class BookPickerOkListener implements DialogInterface.OnClickListener {

    final BookPickerDialog owner;
    private final Context context;
    private final TextView titleField;
    private final String[] folders;
    private final Spinner folderSpinner;
    private final NoteFile note;
    private final CategoryBar navigationCallback;

    BookPickerOkListener(final BookPickerDialog bookPickerDialog, final Context context, final TextView textView, final String[] treeFolderIds, final Spinner spinner,
            final NoteFile noteFile, final CategoryBar navigationCallback) {
        owner = bookPickerDialog;
        this.context = context;
        titleField = textView;
        folders = treeFolderIds;
        folderSpinner = spinner;
        note = noteFile;
        this.navigationCallback = navigationCallback;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if ((!(context instanceof FiiNote)) || !((FiiNote) context).isSaved) {
            AppUtils.hideKeyboard(titleField);
            final String input = titleField.getText().toString().trim();
            // Blank input becomes null, so it compares equal to a note that has no title.
            final String title = (input.length() == 0) ? null : input;
            final String folder = folders[folderSpinner.getSelectedItemPosition()];
            boolean moveNote;
            // References are compared first: two nulls or the same instance skip the save, and
            // equals() decides otherwise. Example: title "Plan" and input "Plan" are equal, so
            // nothing is saved. Input "" with title "Plan" gives null, so the title is cleared and
            // saved.
            if (title != note.title) {
                if (title != null) {
                    moveNote = title.equals(note.title);
                } else {
                    moveNote = false;
                }
                // Here moveNote briefly means "titles are equal". After this it is reused to mean
                // "page must be reloaded".
                if (moveNote) {
                    moveNote = false;
                } else {
                    note.title = title;
                    note.dirty = true;
                    // If the save fails, return before any folder move or page reload.
                    if (!note.save(context, false, true, true)) {
                        return;
                    }
                    moveNote = true;
                }
            } else {
                moveNote = false;
            }
            if (!CategoryGroup.matchesPath(note.noteId, folder)) {
                // The move uses the note's storage and the store found from its current id.
                if (!NoteManager.moveNotesTo(context, new String[] { note.storage }, NoteManager.findStore(note.noteId), folder)) {
                    Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
                }
                // The reload is requested even when the move reported failure.
                moveNote = true;
            }
            if (moveNote) {
                AppSettings.currentHint = null;
                if (navigationCallback != null) {
                    navigationCallback.hideBar(true);
                }
                if (context instanceof FiiNote) {
                    ((FiiNote) context).readPage(((FiiNote) context).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
                }
            }
        }
    }
}
