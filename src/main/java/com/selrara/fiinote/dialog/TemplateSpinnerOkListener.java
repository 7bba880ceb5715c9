/*
 * Stores the template picked in the spinner dialog, but only when the selection differs from the
 * row the dialog opened with. For the calendar id it sets the NtpPrefs server to the template's
 * dirName. For a note it sets that dirName as the note's category tag in its store. Then it calls
 * the listener with a null view.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.notes.NoteHeader;

final class TemplateSpinnerOkListener implements DialogInterface.OnClickListener {

    final TemplateSpinnerDialog owner;
    private final Spinner spinner;
    private final int initialSelection;
    private final String noteId;
    private final Activity activity;
    private final NoteHeader[] templates;
    private final View.OnClickListener listener;

    TemplateSpinnerOkListener(final TemplateSpinnerDialog templateSpinnerDialog, final Spinner spinner, final int initialSelection, final String noteId, final Activity activity,
            final NoteHeader[] allTemplates, final View.OnClickListener listener) {
        owner = templateSpinnerDialog;
        this.spinner = spinner;
        this.initialSelection = initialSelection;
        this.noteId = noteId;
        this.activity = activity;
        templates = allTemplates;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int selectedItemPosition = spinner.getSelectedItemPosition();
        // Example: opened on row 2 and still on row 2 means nothing is written and the listener is
        // not called.
        if (selectedItemPosition != initialSelection) {
            if ("##calendar/".equals(noteId)) {
                NtpPrefs.setServer(activity, templates[selectedItemPosition].dirName);
            } else {
                // The store is found from the full id, and the entry inside it by the id returned
                // from stripFolder.
                NoteManager.findStore(noteId).setCategoryTag(activity, NoteManager.stripFolder(noteId), templates[selectedItemPosition].dirName);
            }
            if (listener != null) {
                listener.onClick(null);
            }
        }
    }
}
