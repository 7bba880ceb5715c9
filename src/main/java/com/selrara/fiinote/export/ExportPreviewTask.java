/*
 * Background task that builds the first preview for a selection of notes. It then opens the
 * preview dialog on the returned path, or shows a toast when nothing was written.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;

import java.nio.charset.Charset;

final class ExportPreviewTask implements BackgroundTask {

    final NoteExporter exporter;
    private final Activity activity;

    ExportPreviewTask(final NoteExporter ref, final Activity ctx) {
        this.exporter = ref;
        this.activity = ctx;
    }

    @Override
    public final Object runInBackground() {
        // Uses the saved charset, falling back to the platform default when none is saved.
        String charset = AppSettings.load(null).charset == null ? Charset.defaultCharset().name() : AppSettings.load(null).charset;
        // Asks for a non-HTML preview with zero width and height and no paper options set.
        return this.exporter.buildPreview(false, false, false, true, 0, 0, charset, false, true, false, 0, 0);
    }

    @Override
    public final void onResult(final Object rawResult) {
        final PreviewResult result = (PreviewResult) rawResult;
        // A null result means no readable note produced any content.
        if (result == null) {
            Toast.makeText(this.activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
        } else {
            new ExportPreviewDialog(this.activity, result.path, this.exporter, 1, 1, 0, 0).show();
        }
    }
}
