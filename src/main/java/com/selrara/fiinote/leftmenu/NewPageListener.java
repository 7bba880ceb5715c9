/*
 * Creates a new page in the current notes category from the selected template. It resolves a
 * target folder first, then opens the new entry. AppSettings.currentPath may be rewritten as a
 * side effect.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

final class NewPageListener implements View.OnClickListener {

    final TemplateMenu menu;

    NewPageListener(final TemplateMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(final View view) {
        // Content is hidden even when the "create template" entry is selected and no page is made.
        this.menu.note.scrollLayout.hideContent(true);

        int selectedTemplate = this.menu.templateSpinner.getSelectedItemPosition();

        if (selectedTemplate != this.menu.templates.length) {
            String strippedPath = NoteManager.stripFolder(AppSettings.currentPath);

            // Fall back to the current book, or all notes, when not inside a notes folder
            if (!NoteManager.isNotesFolder(AppSettings.currentPath) || NoteManager.isNoteKey(strippedPath)) {
                // Example: currentPath outside a notes folder, current book "Work" (not a note
                // key): currentPath becomes "##notes/Work".
                strippedPath = AppSettings.load((Context) null).getCurrentBook();

                if (NoteManager.isNoteKey(strippedPath)) {
                    strippedPath = "##all";
                }

                AppSettings.currentPath = "##notes/" + strippedPath;
            }

            // The template's dirName decides what the new page starts with.
            final NoteEntry entry = NoteManager.findStore(AppSettings.currentPath).createNoteInCategory(
                    this.menu.note, strippedPath, this.menu.templates[selectedTemplate].dirName);
            this.menu.note.scheduleAlarmOpen(entry);
        }
    }
}
