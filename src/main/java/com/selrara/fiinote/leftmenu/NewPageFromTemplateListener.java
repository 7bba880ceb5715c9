/*
 * Turns the selected template into page content. A starred template on an empty page resets that
 * page or creates one, and any other template has its settings applied to the current page. Button
 * states are refreshed afterwards only in that second case.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

final class NewPageFromTemplateListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    NewPageFromTemplateListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        final int selected = this.menu.templateSpinner.getSelectedItemPosition();
        if (selected != this.menu.templates.length) {
            // A starred template on an empty page resets that page's file to the template and
            // reopens it; when the page is not in its store, a page is created as NewPageListener
            // does.
            if (this.menu.templates[selected].isStarred && AppSettings.currentHint.isEmptyNote()) {
                note.scrollLayout.hideContent(true);
                // Returns the entry to reopen, or null when the page's file could not be tied to
                // an entry in its store.
                final NoteEntry entry = NoteManager.findStore(AppSettings.currentHint.noteId).removeNoteFile(
                        note, AppSettings.currentHint.storage, this.menu.templates[selected].dirName);

                if (entry == null) {
                    // Same as the new page button
                    this.menu.note.scrollLayout.hideContent(true);
                    int selectedTemplate = this.menu.templateSpinner.getSelectedItemPosition();

                    if (selectedTemplate != this.menu.templates.length) {
                        // Same fallback as NewPageListener: leaving a notes folder, or a path that
                        // is a note key, moves AppSettings.currentPath to the current book, or to
                        // "##all".
                        String strippedPath = NoteManager.stripFolder(AppSettings.currentPath);

                        if (!NoteManager.isNotesFolder(AppSettings.currentPath) || NoteManager.isNoteKey(strippedPath)) {
                            strippedPath = AppSettings.load((Context) null).getCurrentBook();

                            if (NoteManager.isNoteKey(strippedPath)) {
                                strippedPath = "##all";
                            }

                            AppSettings.currentPath = "##notes/" + strippedPath;
                        }

                        // Both the category and the store lookup use the rewritten
                        // AppSettings.currentPath, so the new page lands in the fallback folder.
                        final NoteEntry entry1 = NoteManager.findStore(AppSettings.currentPath).createNoteInCategory(
                                menu.note, strippedPath, this.menu.templates[selectedTemplate].dirName);
                        // The new entry is opened through scheduleAlarmOpen rather than read
                        // directly.
                        this.menu.note.scheduleAlarmOpen(entry1);
                    }
                } else {
                    // Reopens the reset page instead of creating a duplicate page.
                    note.readPage(entry, 0, 0L, -1, null, -1, false, true);
                }
            } else {
                // Not starred, or the page has content: only the template's settings are applied,
                // and no page is created or replaced.
                NoteFile.applyStoredSettings(this.note, this.menu.templates[selected].dirName, true);
                this.menu.updateButtonStates();
            }
        }
    }
}
