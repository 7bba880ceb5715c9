/*
 * Runs after the user confirms a template delete. It clears any references to the template,
 * deletes it, reloads the menu list and, only when needed, reapplies stored settings to the
 * current page.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateManager;

final class DeleteTemplateConfirmListener implements DialogInterface.OnClickListener {

    final DeleteTemplateListener parent;

    /**
     * Spinner index captured when the confirm dialog was built, used to read templates at confirm
     * time.
     */
    private final int position;
    private final FiiNote note;

    DeleteTemplateConfirmListener(
            final DeleteTemplateListener parent, final int position, final FiiNote note) {
        this.parent = parent;
        this.position = position;
        this.note = note;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        boolean shouldWriteSettings = false;
        // Checks whether this template is the folder's default; if so, the default is
        // cleared and settings may need rewriting.
        if (TextUtils.equals(this.parent.menu.templates[this.position].dirName,
                NoteManager.findStore(AppSettings.currentHint.noteId).getCategoryTag(
                        NoteManager.stripFolder(AppSettings.currentHint.noteId)))) {
            // Computed before the default is cleared; afterwards the page's settings no longer
            // compare against this template.
            shouldWriteSettings = AppSettings.currentHint.isTemplateDefault()
                    && !AppSettings.currentHint.differsFromTemplate();
            // Setting the tag to null removes the folder default rather than pointing it at
            // another template.
            NoteManager.findStore(AppSettings.currentHint.noteId).setCategoryTag(
                    this.note,
                    NoteManager.stripFolder(AppSettings.currentHint.noteId), null);
        } else if (this.parent.menu.templates[this.position].dirName.equals(AppSettings.currentHint.templateName)) {
            // The page names this template directly without it being the folder default, so only
            // the page's own changes matter.
            shouldWriteSettings = !AppSettings.currentHint.differsFromTemplate();
        }

        // Deleted before loadTemplates, so the rebuilt spinner no longer lists it.
        TemplateManager.getInstance().deleteTemplate(this.parent.menu.templates[this.position].dirName);
        this.parent.menu.loadTemplates();

        if (shouldWriteSettings) {
            // Runs after the reload, so the settings are applied against the updated template
            // list.
            NoteFile.applyStoredSettings(this.note, null, true);
        }
    }
}
