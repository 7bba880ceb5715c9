/*
 * Background job used by the template dialogs. runInBackground creates the template with quiet set
 * to true. onResult takes the NoteHeader it expects from that step, applies the template's stored
 * settings to the note, and then calls the listener.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;

final class TemplateTask implements BackgroundTask {

    final TemplateDialog owner;
    private final FiiNote note;
    private final String name;
    private final String parent;
    private final View.OnClickListener listener;

    TemplateTask(final TemplateDialog templateDialog, final FiiNote note, final String name, final String parent, final View.OnClickListener listener) {
        owner = templateDialog;
        this.note = note;
        this.name = name;
        this.parent = parent;
        this.listener = listener;
    }

    @Override
    public final Object runInBackground() {
        return TemplateManager.getInstance().createTemplate(note, name, parent, AppSettings.currentHint, true);
    }

    @Override
    public final void onResult(final Object o) {
        final NoteHeader header = (NoteHeader) o;
        // A null result skips applying settings, but the listener is still called.
        if (header != null) {
            NoteFile.applyStoredSettings(note, header.dirName, false);
        }
        if (listener != null) {
            listener.onClick(null);
        }
    }
}
