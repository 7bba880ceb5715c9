/*
 * Opens the rename dialog for the selected template and reloads the menu when the dialog reports
 * back. The "create template" entry and templates without a noteName are ignored.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dialog.TemplateDialog;
import com.selrara.fiinote.editor.FiiNote;

final class RenameTemplateListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    RenameTemplateListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        final int i = this.menu.templateSpinner.getSelectedItemPosition();
        if (i != this.menu.templates.length) {
            final String name = this.menu.templates[i].noteName;
            if (name != null) {
                // The dialog receives the current name, false, and the template's dirName to
                // identify what to rename.
                new TemplateDialog(
                        this.note, name, false,
                        new RefreshMenuAfterRenameListener(this),
                        this.menu.templates[i].dirName).show6();
            }
        }
    }
}
