/*
 * Builds a dialog for choosing which template a note, or the calendar, uses. For the "##calendar/"
 * id, the current template is found by treating NtpPrefs' serverAddress as a template name;
 * otherwise it comes from the note's store. Every template is listed in a spinner with the current
 * one selected. The spinner and the starting position go to TemplateSpinnerOkListener, which
 * stores a changed choice. Only the builder is kept, so each show() builds and shows a new dialog.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

public final class TemplateSpinnerDialog {

    private final AlertDialog.Builder dialogBuilder;

    public TemplateSpinnerDialog(final Activity activity, final String noteId, final View.OnClickListener listener) {
        final NoteHeader currentHeader;
        if ("##calendar/".equals(noteId)) {
            // The calendar's template lives in NtpPrefs rather than in a note store, and
            // TemplateSpinnerOkListener writes it back there.
            currentHeader = TemplateManager.getInstance().findTemplate(NtpPrefs.getInstance().serverAddress, null);
        } else {
            currentHeader = NoteManager.findStore(noteId).getNoteInfo(NoteManager.stripFolder(noteId));
        }
        final View dialogView = ViewInflater.inflate3(activity, R.layout.dlg_template2);
        final NoteHeader[] allTemplates = TemplateManager.getInstance().getAllTemplates();
        int n = 0;
        final String[] labels = new String[allTemplates.length];
        for (int i = 0; i < labels.length; ++i) {
            // This is an identity check: the current header is preselected only if it is the very
            // object in the array; otherwise row 0 stays selected.
            if (currentHeader == allTemplates[i]) {
                n = i;
            }
            // A template without a name is listed with the "empty" string.
            if (allTemplates[i].noteName == null) {
                labels[i] = activity.getString(R.string.empty);
            } else {
                labels[i] = allTemplates[i].noteName;
            }
        }
        final AutoListAdapter autoListAdapter = new AutoListAdapter(activity, R.layout.spinner_list_item, android.R.id.text1, labels);
        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.template_l);
        spinner.setAdapter(autoListAdapter);
        spinner.setSelection(n);
        // The starting position n goes to the OK listener, which compares it with the final
        // selection to detect a change.
        dialogBuilder = new AlertDialog.Builder(activity).setTitle(R.string.template_name).setView(dialogView).setCancelable(true).setPositiveButton(android.R.string.ok,
                new TemplateSpinnerOkListener(this, spinner, n, noteId, activity, allTemplates, listener)).setNegativeButton(android.R.string.cancel,
                new NoOpListener(this));
    }

    public final void show() {
        dialogBuilder.show();
    }
}
