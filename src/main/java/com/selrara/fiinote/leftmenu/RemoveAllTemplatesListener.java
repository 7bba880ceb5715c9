/*
 * Asks for confirmation before removing all templates. It reads no spinner selection, so it also
 * works while "create template" is selected.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.editor.FiiNote;

final class RemoveAllTemplatesListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    RemoveAllTemplatesListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        Dialogs.showConfirmDialog(
                this.note,
                R.string.prompt,
                this.note.getString(R.string.remove_all_templates),
                R.string.remove,
                new RemoveAllConfirmListener(this, note));
    }
}
