/*
 * Background task that writes a list of notes to text or HTML files. With more than one id it
 * resets the target as a folder and writes each readable note to its own unique file inside it. It
 * steps the progress dialog once per id. With a single id the target itself is the output file.
 * Every file written is recorded on the shared exporter, and onResult reads that list to choose
 * between the share prompt and a toast.
 */
package com.selrara.fiinote.export;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.Arrays;

final class ExportTask implements BackgroundTask {

    private final String[] noteIds;
    private final File target;
    private final NoteIndex noteStore;
    private final ProgressTaskDialog dialog;
    private final boolean sortBySelection;
    private final boolean exportHtml;
    private final String charset;
    private final Context context;
    final NoteExporter exporter;

    ExportTask(final NoteExporter ref, final String[] ids, final File target, final NoteIndex noteStore, final ProgressTaskDialog dialog, final boolean sort, final boolean exportHtml, final String charset, final Context ctx) {
        this.exporter = ref;
        this.noteIds = ids;
        this.target = target;
        this.noteStore = noteStore;
        this.dialog = dialog;
        this.sortBySelection = sort;
        this.exportHtml = exportHtml;
        this.charset = charset;
        this.context = ctx;
    }

    @Override
    public final Object runInBackground() {
        // Only multi-note exports treat target as a directory, so it is cleared and recreated
        // before anything is written.
        if (this.noteIds.length > 1) {
            AppUtils.deleteRecursive(this.target);
            this.target.mkdirs();
        }
        // The array is sized for every id but only the first realCount slots are filled; for
        // example, 5 ids with 2 unknown leave realCount at 3.
        NoteEntry[] entries = new NoteEntry[this.noteIds.length];
        int realCount = 0;
        for (String entryId : this.noteIds) {
            NoteEntry entry = this.noteStore.findNoteById(entryId);
            if (entry == null) {
                // Unknown ids still advance the progress so the bar, sized to the id count, can
                // reach its end.
                if (this.noteIds.length > 1) {
                    this.dialog.incrementProgressBy(1);
                }
                continue;
            }
            entries[realCount++] = entry;
        }
        if (this.sortBySelection) {
            // Sorting is limited to the filled range, so the null tail never reaches the
            // comparator.
            Arrays.sort(entries, 0, realCount, NoteEntry.COMPARATOR);
        }
        for (int i = 0; i < realCount; i++) {
            // Progress advances before the note is opened, so notes skipped below as unreadable or
            // encrypted still count toward the total.
            if (this.noteIds.length > 1) {
                this.dialog.incrementProgressBy(1);
            }
            NoteEntry entry = entries[i];
            NoteFile note = NoteFile.openNote(entry, -1, false, false);
            if (note == null || note.encrypted) continue;
            if (note.text != null) {
                // Text that is only whitespace becomes null, so writeNote treats the note as
                // having no main text.
                SpanUtils.trimTrailingWhitespace(null, note.text);
                if (note.text.length() == 0) {
                    note.text = null;
                }
            }
            // Each note in a folder export gets its sanitized title plus the format suffix, made
            // unique in the folder, so two notes with the same title get distinct files.
            File outFile = this.noteIds.length > 1 ? AppUtils.uniqueFile(this.target.getAbsolutePath(), AppUtils.sanitizeFileName(entry.getTitle(true)), this.exportHtml ? ".html" : ".txt") : this.target;
            this.exporter.writeNote(note, outFile, this.charset, this.exportHtml);
        }
        // Always returns true; onResult judges success from the exporter's uri list instead.
        return true;
    }

    @Override
    public final void onResult(final Object rawResult) {
        // The share dialog appears only when at least one file was recorded. Several notes went into
        // the folder target, which the message names as a folder.
        if (!this.exporter.uris.isEmpty()) {
            new AlertDialog.Builder(this.context).setTitle(R.string.prompt).setMessage(this.context.getString(R.string.exported_to_).replace("%s", this.target.getAbsolutePath() + (this.noteIds.length > 1 ? File.separator : ""))).setCancelable(true).setPositiveButton(android.R.string.ok, new ExportFinishedCancelListener(this)).setNegativeButton(R.string.share_to, new ShareListener(this, this.context)).show();
        } else {
            Toast.makeText(this.context, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
        }
    }
}
