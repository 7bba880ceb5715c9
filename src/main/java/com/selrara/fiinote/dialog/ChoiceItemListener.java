/*
 * Handles a tap in the template choice list. It copies the chosen template's name into the
 * dialog's name field, then closes the list.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.notes.NoteHeader;

final class ChoiceItemListener implements DialogInterface.OnClickListener {

    final TemplateChoiceListener owner;
    private final TextView nameField;
    private final NoteHeader[] templates;

    ChoiceItemListener(final TemplateChoiceListener templateChoiceListener, final TextView textView, final NoteHeader[] templateHeaders) {
        owner = templateChoiceListener;
        nameField = textView;
        templates = templateHeaders;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int selectedIndex) {
        // The list leaves out the first template, so row i maps to templates[i + 1]. Tapping row
        // 2, for example, takes templates[3].
        nameField.setText(templates[selectedIndex + 1].noteName);
        dialogInterface.dismiss();
    }
}
