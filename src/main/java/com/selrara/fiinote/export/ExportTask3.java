/*
 * Exports one or more notes as PNG or JPEG image files, then reports the outcome. runInBackground
 * resolves the note ids through the NoteIndex, optionally sorts them, and has
 * PageImageExporter.renderPage write one image per note. Each saved image's URI accumulates in the
 * exporter's outputUris, which onResult reads to send media-scan broadcasts and to offer sharing
 * through ShareClickListener. With several ids, outputFile is treated as a directory and the
 * progress dialog is advanced once per id. With a single id, outputFile is the image file itself.
 */
package com.selrara.fiinote.export;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

final class ExportTask3 implements BackgroundTask {
    final PageImageExporter exporter;
    private final String[] paths;
    private final File outputFile;
    private final NoteIndex source;
    private final ProgressTaskDialog progress;
    private final boolean sortByName;
    private final boolean jpegFormat;
    private final Context context;
    private final boolean withNotes;
    private final boolean withDrawings;
    private final int previewWidth;
    private final int previewHeight;

    ExportTask3(PageImageExporter exporter, String[] paths, File outputFile, NoteIndex source,
                ProgressTaskDialog progress, boolean sortByName, boolean jpegFormat,
                Context context, boolean withNotes, boolean withDrawings,
                int previewWidth, int previewHeight) {
        this.exporter   = exporter;
        this.paths      = paths;
        this.outputFile = outputFile;
        this.source     = source;
        this.progress   = progress;
        this.sortByName = sortByName;
        this.jpegFormat = jpegFormat;
        this.context    = context;
        this.withNotes  = withNotes;
        this.withDrawings = withDrawings;
        this.previewWidth  = previewWidth;
        this.previewHeight = previewHeight;
    }

    @Override
    public final Object runInBackground() {
        // A multi-note export wipes and recreates the target directory, so files from an earlier
        // run in that directory are removed first.
        if (paths.length > 1) {
            AppUtils.deleteRecursive(outputFile);
            outputFile.mkdirs();
        }

        // The array has one slot per id, but only the first resolvedCount slots are filled; the
        // tail stays null.
        NoteEntry[] entries = new NoteEntry[paths.length];
        int resolvedCount = 0;
        for (String id : paths) {
            NoteEntry entry = source.findNoteById(id);
            if (entry == null) {
                if (paths.length > 1) {
                    // Ids with no matching note still tick the progress bar, so the ticks total
                    // paths.length, matching the progress total set by exportToDirectory.
                    progress.incrementProgressBy(1);
                }
            } else {
                entries[resolvedCount++] = entry;
            }
        }

        if (sortByName) {
            // Sorting only the filled prefix keeps the null tail out of the comparator.
            Arrays.sort(entries, 0, resolvedCount, NoteEntry.COMPARATOR);
        }

        for (int i = 0; i < resolvedCount; i++) {
            if (paths.length > 1) {
                progress.incrementProgressBy(1);
            }
            NoteEntry entry = entries[i];
            // Notes that fail to open or are encrypted are skipped without failing the export, and
            // their progress tick has already been counted.
            NoteFile note = NoteFile.openNote(entry, -1, false, false);
            if (note != null && !note.encrypted) {
                if (note.text != null) {
                    // Text that is empty after trimming becomes null. renderPage then treats the
                    // note as drawing-only, or writes nothing when it has no drawing either.
                    SpanUtils.trimTrailingWhitespace(null, note.text);
                    if (note.text.length() == 0) {
                        note.text = null;
                    }
                }

                File outputFile;
                if (paths.length > 1) {
                    // Each note gets a file inside the directory, named from its sanitized title
                    // with the extension matching the chosen format.
                    outputFile = AppUtils.uniqueFile(
                            this.outputFile.getAbsolutePath(),
                            AppUtils.sanitizeFileName(entry.getTitle(true)),
                            jpegFormat ? ".jpg" : ".png");
                } else {
                    outputFile = this.outputFile;
                }

                // renderPage returns false only when the bitmap could not be allocated. That stops
                // the whole batch, and onResult shows the out-of-memory message.
                if (!exporter.renderPage(context, note, outputFile,
                        withNotes, withDrawings, jpegFormat,
                        previewWidth, previewHeight)) {
                    return false;
                }
            }
        }

        // True even when nothing was written; onResult tells that case apart by checking whether
        // outputUris is empty.
        return true;
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        // A null or false result is reported as out of memory, the only failure runInBackground
        // signals.
        if (success != null && success) {
            if (!exporter.outputUris.isEmpty()) {
                for (Object uri : exporter.outputUris) {
                    // Each saved image is announced to the media scanner so it can appear in
                    // gallery apps.
                    context.sendBroadcast(new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE", (Uri) uri));
                }

                new AlertDialog.Builder(context)
                        .setTitle(R.string.prompt)
                        .setMessage(
                                context.getString(R.string.exported_to_)
                                        .replace("%s", outputFile.getAbsolutePath() + (paths.length > 1 ? File.separator : "")))
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new CancelClickListener(this))
                        .setNegativeButton(R.string.share_to,
                                new ShareClickListener(this, jpegFormat, context))
                        .show();
            } else {
                Toast.makeText(context, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
        }
    }
}
