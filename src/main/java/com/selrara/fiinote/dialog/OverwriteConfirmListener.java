/*
 * Runs after the user confirms overwriting a template that already has the chosen title. It
 * creates the template under that existing template's name (target), applies the new template's
 * stored settings to the note, and notifies the listener. With quiet set, the work runs through a
 * ProgressTaskDialog and TemplateTask. Otherwise it runs directly in the click handler.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;

final class OverwriteConfirmListener implements DialogInterface.OnClickListener {

    final TemplateSaveListener owner;
    private final FiiNote note;
    private final String name;
    private final boolean quiet;
    private final String target;
    private final View.OnClickListener listener;

    OverwriteConfirmListener(final TemplateSaveListener templateSaveListener, final FiiNote note, final String name, final boolean quiet, final String target,
            final View.OnClickListener listener) {
        owner = templateSaveListener;
        this.note = note;
        this.name = name;
        this.quiet = quiet;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (quiet) {
            // In the quiet path, TemplateTask itself applies the settings and calls the listener
            // once creation finishes.
            new ProgressTaskDialog(note, R.string.prompt_processing, -1, new TemplateTask(owner.owner, note, name, target, listener)).show();

        } else {
            // This branch runs only when quiet is false, so createTemplate receives false.
            final NoteHeader template = TemplateManager.getInstance().createTemplate(note, name, target, AppSettings.currentHint, quiet);
            NoteFile.applyStoredSettings(note, template.dirName, false);
            if (listener != null) {
                // The listener is given a null view, so it must not depend on the view argument.
                listener.onClick(null);
            }
        }
    }
}
