/*
 * Opens a single-choice list of template names each time the template button is tapped. The list
 * closes on back or an outside tap. A chosen item is handled by ChoiceItemListener, which writes
 * the name into the same name field.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteHeader;

final class TemplateChoiceListener implements View.OnClickListener {

    final TemplateDialog owner;
    private final FiiNote note;
    private final String[] choices;
    private final TextView nameField;
    private final NoteHeader[] templates;

    TemplateChoiceListener(final TemplateDialog templateDialog, final FiiNote note, final String[] templateChoices, final TextView textView, final NoteHeader[] templateHeaders) {
        owner = templateDialog;
        this.note = note;
        choices = templateChoices;
        nameField = textView;
        templates = templateHeaders;
    }

    @Override
    public final void onClick(final View view) {
        // Passing -1 as the checked item leaves no row checked. A new dialog is built on every
        // tap.
        final AlertDialog dialog = new AlertDialog.Builder(note).setSingleChoiceItems(choices, -1, new ChoiceItemListener(this, nameField, templates)).setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
