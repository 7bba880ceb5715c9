/*
 * Builds the dialog that names a template. With oldName null it saves the current note as a new
 * template; with oldName set it renames that template. The name field starts with currentName or a
 * unique untitled title. A button opens a list of existing template names to copy from. OK goes to
 * TemplateSaveListener and Cancel hides the keyboard; call show6() to display.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.layout.ViewInflater;

public final class TemplateDialog {

    private final AlertDialog dialog;

    public TemplateDialog(final FiiNote note, final String currentName, final boolean quiet, final View.OnClickListener listener, final String oldName) {
        final View dialogView = ViewInflater.inflate3(note, R.layout.dlg_template);
        final Button templateButton = (Button) dialogView.findViewById(R.id.templates);
        templateButton.setText(note.getString(R.string.template) + "...");
        final TextView nameField = (TextView) dialogView.findViewById(R.id.name);
        final NoteHeader[] templates = TemplateManager.getInstance().getAllTemplates();
        // the first template is left out of the choices
        final String[] labels = new String[templates.length - 1];
        // With exactly one template there is nothing to offer, so the button is disabled instead
        // of opening an empty list.
        if (labels.length == 0) {
            templateButton.setEnabled(false);
        } else {
            for (int i = 0; i < labels.length; ++i) {
                // Label i is the name of template i + 1, the same offset ChoiceItemListener uses
                // to map a tap back to a template.
                labels[i] = templates[i + 1].noteName;
            }
            templateButton.setOnClickListener(new TemplateChoiceListener(this, note, labels, nameField, templates));
        }
        // A null currentName is replaced by a fresh unique title built from the untitled string.
        nameField.setText(currentName == null ? TemplateManager.getInstance().uniqueTitle(note.getString(R.string.untitled)) : currentName);
        dialog = new AlertDialog.Builder(note).setTitle(R.string.template_name).setView(dialogView).setCancelable(false).setPositiveButton(android.R.string.ok,
                new TemplateSaveListener(this, nameField, note, oldName, listener, quiet)).setNegativeButton(android.R.string.cancel,
                new KeyboardHideCancelListener(this, nameField)).create();
        // Opens the soft keyboard with the dialog so the name can be typed straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public final void show6() {
        dialog.show();
    }
}
