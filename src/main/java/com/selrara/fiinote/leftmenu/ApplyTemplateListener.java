/*
 * Makes the selected template the default for the current page's folder and refreshes the menu
 * buttons. Whether the page should pick up the stored settings is decided before the default
 * changes, and the settings are applied last.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;

final class ApplyTemplateListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    ApplyTemplateListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        final int selected = this.menu.templateSpinner.getSelectedItemPosition();
        // The position equal to templates.length is the "create template" entry, so it changes
        // nothing here.
        if (selected != this.menu.templates.length) {
            // Computed before setTemplate changes the folder default: true only when the page uses
            // default settings and differsFromTemplate returned false.
            final boolean shouldWriteSettings = AppSettings.currentHint.isTemplateDefault()
                    && !AppSettings.currentHint.differsFromTemplate();
            // The folder's category tag is replaced with the template's dirName. The store is
            // found from the note id, and the tag is keyed by NoteManager.stripFolder of that id.
            NoteManager.findStore(AppSettings.currentHint.noteId).setCategoryTag(
                    this.note, NoteManager.stripFolder(AppSettings.currentHint.noteId),
                    this.menu.templates[selected].dirName);
            // Refreshed right away, so "set as default" becomes disabled: its dirName now equals
            // the tag.
            this.menu.updateButtonStates();

            if (shouldWriteSettings) {
                // Passing null as the template name reapplies stored settings, so the page follows
                // the new default it was tracking.
                NoteFile.applyStoredSettings(this.note, null, true);
            }
        }
    }
}
