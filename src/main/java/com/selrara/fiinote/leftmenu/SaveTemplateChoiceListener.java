/*
 * Handles the choice made in the page-to-template dialog by opening a naming dialog. The menu is
 * reloaded afterwards through RefreshMenuListener.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TemplateDialog;
import com.selrara.fiinote.editor.FiiNote;

final class SaveTemplateChoiceListener implements DialogInterface.OnClickListener {

    final PageToTemplateListener parent;
    private final FiiNote note;

    SaveTemplateChoiceListener(final PageToTemplateListener parent, final FiiNote note) {
        this.parent = parent;
        this.note = note;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int selected = this.parent.menu.templateSpinner.getSelectedItemPosition();
        // With "create template" selected, nothing opens and the choice dialog stays on screen.
        if (selected != this.parent.menu.templates.length) {
            FiiNote note2 = this.note;
            String name = this.parent.menu.templates[selected].noteName;
            // The first choice (index 0) passes false and every later choice passes true; the
            // selected template's noteName is the initial name.
            new TemplateDialog(note2, name,
                    n != 0, new RefreshMenuListener(this), null).show6();
            // Dismissed only after the naming dialog is shown, so only one dialog remains open.
            dialogInterface.dismiss();
        }
    }
}
