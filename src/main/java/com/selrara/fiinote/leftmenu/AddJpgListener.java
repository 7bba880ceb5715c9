/*
 * Opens a picker for image files once the menu's click handler fires: the scroll content is hidden
 * first, then ActivityResultHandler receives request code 48, several image patterns and true.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;

final class AddJpgListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    AddJpgListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        // Hiding runs before the picker opens, so the content is already hidden when control comes
        // back.
        this.note.scrollLayout.hideContent(true);
        ActivityResultHandler.runWithPathOptions(
                this.note, 48, "*.jpg;*.png;*.gif;*.bmp", true, null, null);
    }
}
