/*
 * Runs after confirmation: it deletes every template, rebuilds the spinner and reapplies stored
 * settings to the current page.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.TemplateManager;

final class RemoveAllConfirmListener implements DialogInterface.OnClickListener {

    final RemoveAllTemplatesListener parent;
    private final FiiNote note;

    RemoveAllConfirmListener(final RemoveAllTemplatesListener parent, final FiiNote note) {
        this.parent = parent;
        this.note = note;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        TemplateManager.getInstance().clearAll();
        // The reload follows clearAll, so the spinner and buttons show the emptied list.
        this.parent.menu.loadTemplates();
        // With null as the template name, the page falls back to its stored settings, now that no
        // template remains.
        NoteFile.applyStoredSettings(this.note, null, true);
    }
}
