/*
 * Builds a dialog that lets the user retitle a note and choose the folder it belongs to. The title
 * field shows the note's own title, or shows a hint taken from the note when it has none. A
 * spinner lists the folder keys from NoteManager with display labels and starts on the note's
 * current folder. OK passes the field, keys and spinner to BookPickerOkListener, which does the
 * saving and moving; Cancel only hides the keyboard. Construct the dialog, then call show().
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.commonviews.TreeSpinnerAdapter;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.layout.ViewInflater;

public final class BookPickerDialog {

    private final AlertDialog dialog;

    public BookPickerDialog(final Context context, final CategoryBar navigationCallback, final NoteFile note) {
        final View dialogView = ViewInflater.inflate3(context, R.layout.dlg_title);
        final TextView titleField = (TextView) dialogView.findViewById(R.id.title);
        // An untitled note leaves the field empty, so an untouched field reads back as null on OK
        // and matches the null title, causing no save.
        if (note.title == null) {
            titleField.setHint(note.getTitle(true));
        } else {
            titleField.setText(note.title);
        }
        final String[] folders = NoteManager.allFolderKeys(null, false);
        final String[] labels = new String[folders.length];
        int selectedPosition = 0;
        for (int i = 0; i < labels.length; ++i) {
            // A row matches when both the note and that key are trash folders, or when the note id
            // equals the key exactly. The last match wins, and with no match row 0 stays selected.
            if (NoteManager.isTrashFolder(note.noteId) && NoteManager.isTrashFolder(folders[i]) || note.noteId.equals(folders[i])) {
                selectedPosition = i;
            }
            labels[i] = NoteManager.folderDisplay(context, folders[i]);
        }
        final TreeSpinnerAdapter treeSpinnerAdapter = new TreeSpinnerAdapter(context, labels, folders, true);
        final Spinner folderSpinner = (Spinner) dialogView.findViewById(R.id.book);
        folderSpinner.setAdapter(treeSpinnerAdapter);
        folderSpinner.setSelection(selectedPosition);
        // Not cancelable, so back or outside taps do nothing and only the two buttons close it.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.page_title).setView(dialogView).setCancelable(false)
            .setPositiveButton(android.R.string.ok, new BookPickerOkListener(this, context, titleField, folders, folderSpinner, note, navigationCallback))
            .setNegativeButton(android.R.string.cancel, new BookPickerCancelListener(this, titleField)).create();
        // Keeps the soft keyboard open as soon as the dialog shows, so the title can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public final void show() {
        dialog.show();
    }
}
