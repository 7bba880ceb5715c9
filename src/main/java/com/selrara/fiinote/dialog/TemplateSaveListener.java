/*
 * Handles OK in the template name dialog. It turns the typed text into a title: a unique untitled
 * title when blank, or a sanitized file name otherwise. It then checks whether a template already
 * uses that title and either renames, creates, or asks before overwriting. Creation runs in a
 * progress dialog via TemplateTask when quiet is set, and directly otherwise. Each finished path
 * calls the listener with a null view.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;

final class TemplateSaveListener implements DialogInterface.OnClickListener {

    final TemplateDialog owner;
    private final TextView nameField;
    private final FiiNote note;
    private final String oldName;
    private final View.OnClickListener listener;
    private final boolean quiet;

    TemplateSaveListener(final TemplateDialog templateDialog, final TextView textView, final FiiNote note, final String nameToRename, final View.OnClickListener listener,
            final boolean quiet) {
        owner = templateDialog;
        nameField = textView;
        this.note = note;
        oldName = nameToRename;
        this.listener = listener;
        this.quiet = quiet;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The keyboard is hidden before any return, so every branch leaves it closed.
        AppUtils.hideKeyboard(nameField);
        final String input = nameField.getText().toString().trim();
        String title;
        String nameOfTitle;
        if (input.length() == 0) {
            title = TemplateManager.getInstance().uniqueTitle(note.getString(R.string.untitled));
        } else {
            title = AppUtils.sanitizeFileName(input);
        }
        // Holds the name of a template already carrying this title, or null when the title is
        // free.
        nameOfTitle = TemplateManager.getInstance().nameOfTitle(title);
        // when renaming onto a title that is already taken, fall back to a unique title
        if (nameOfTitle != null && oldName != null) {
            // Renaming a template to the title it already carries does nothing.
            if (nameOfTitle.equals(oldName)) {
                return;
            }
            final NoteHeader findTemplate = TemplateManager.getInstance().findTemplate(oldName, null);
            // Also a no-op when the typed title equals the old template's own title ignoring case,
            // e.g. renaming "Plan" to "plan".
            if (oldName.equals(findTemplate.dirName) && title.equalsIgnoreCase(findTemplate.noteName)) {
                return;
            }
            // Clearing nameOfTitle sends the rename into the free-title branch below, with the
            // adjusted title.
            nameOfTitle = null;
            title = TemplateManager.getInstance().uniqueTitle(title);
        }
        if (nameOfTitle == null) {
            // A rename never reaches the overwrite prompt, because any clash was turned into a
            // unique title above.
            if (oldName != null) {
                TemplateManager.getInstance().renameTemplate(note, oldName, title);
                if (listener != null) {
                    listener.onClick(null);
                }
                return;
            }
            if (quiet) {
                (new ProgressTaskDialog(note, R.string.prompt_processing, -1, new TemplateTask(owner, note, title, NoteEntry.newId(), listener))).show();
                return;
            }
            final NoteHeader template = TemplateManager.getInstance().createTemplate(note, title, NoteEntry.newId(), AppSettings.currentHint, quiet);
            NoteFile.applyStoredSettings(note, template.dirName, false);
            if (listener != null) {
                listener.onClick(null);
            }
        } else {
            final String message = note.getString(R.string.prompt_overwrite_template);
            // A taken title asks for confirmation first. OverwriteConfirmListener then creates the
            // template under the existing template's name.
            Dialogs.showConfirmDialog(note, R.string.prompt, message, android.R.string.ok, new OverwriteConfirmListener(this, note, title, quiet, nameOfTitle, listener));

        }
    }
}
