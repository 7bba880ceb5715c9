/*
 * Renders a one-page preview of the selected notes as a background task, then shows either the
 * preview dialog or a toast saying nothing was exported. runInBackground hands the three stored
 * flags to PageImageExporter.buildPreview, and onResult receives the PreviewResult it returns.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;

final class ExportCallback implements BackgroundTask {
    final PageImageExporter exporter;
    private final boolean withNotes;
    private final boolean withDrawings;
    private final boolean withBackground;
    private final Activity activity;

    ExportCallback(PageImageExporter exporter, boolean withNotes, boolean withDrawings,
                   boolean withBackground, Activity activity) {
        this.exporter = exporter;
        this.withNotes = withNotes;
        this.withDrawings = withDrawings;
        this.withBackground = withBackground;
        this.activity = activity;
    }

    @Override
    public final Object runInBackground() {
        // Zero crop width and height make renderPage size the image from the note's own text and
        // drawing bounds instead of a fixed size.
        return exporter.buildPreview(false, withNotes, withDrawings, withBackground, 0, 0, null, false, true, false, 0, 0);
    }

    @Override
    public final void onResult(Object obj) {
        PreviewResult preview = (PreviewResult) obj;
        // buildPreview returns null when no note produced an image or when bitmap allocation
        // failed, so both cases end on the same message.
        if (preview == null) {
            Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog gets the exporter's previewWidth and previewHeight, which renderPage set from
        // the saved bitmap during buildPreview.
        new ExportPreviewDialog(activity, preview.path, exporter, 1, 3,
                exporter.previewWidth, exporter.previewHeight).show();
    }
}
