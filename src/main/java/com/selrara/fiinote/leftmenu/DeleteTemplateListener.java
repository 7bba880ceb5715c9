/*
 * Asks for confirmation before removing the selected template; the delete itself is done by
 * DeleteTemplateConfirmListener.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.editor.FiiNote;

final class DeleteTemplateListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    DeleteTemplateListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        final int selected = this.menu.templateSpinner.getSelectedItemPosition();
        if (selected != this.menu.templates.length) {
            final String name = this.menu.templates[selected].noteName;
            // A template with no noteName cannot be named in the prompt, so the click is ignored
            // without any dialog.
            if (name == null) {
                return;
            }

            // The prompt's "%s" is replaced with the template name. The current spinner index goes
            // to the confirm listener.
            Dialogs.showConfirmDialog(
                    this.note,
                    R.string.prompt,
                    this.note.getString(R.string.prompt_remove_template).replace("%s", name),
                    R.string.remove,
                    new DeleteTemplateConfirmListener(this, selected, this.note));
        }
    }
}
