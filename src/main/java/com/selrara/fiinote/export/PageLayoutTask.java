/*
 * Background task that rebuilds the export preview from the owner dialog's current controls. It
 * then stores the new file path and size back on the owner. processing is cleared on every result,
 * and a null result shows an out-of-memory toast and keeps the old preview.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;

final class PageLayoutTask implements BackgroundTask {

    private final ExportHandler callback;
    private final Context context;
    final ExportPreviewDialog owner;

    PageLayoutTask(final ExportPreviewDialog ref, final ExportHandler handler, final Context ctx) {
        this.owner = ref;
        this.callback = handler;
        this.context = ctx;
    }

    @Override
    public final Object runInBackground() {
        // A charset is passed only in mode 1 with a charset list, otherwise null. PDF spinner
        // position 0 sets the first output flag and position 2 the second. The owner's current
        // maxWidth and maxHeight, possibly enlarged by break presses, are passed back in.
        return this.callback.buildPreview(this.owner.trimToPhotoCheck.isChecked(), this.owner.paperLineCheck.isChecked(), this.owner.paperBackgroundCheck.isChecked(), this.owner.jpgGroup.getCheckedRadioButtonId() == R.id.jpg, this.owner.paperSizeSpinner.getSelectedItemPosition(), this.owner.paperResolutionSpinner.getSelectedItemPosition(), this.owner.charsetNames != null && this.owner.exportType == 1 ? this.owner.charsetNames[this.owner.charsetSpinner.getSelectedItemPosition()] : null, this.owner.htmlRadio.isChecked(), this.owner.pdfOutputSpinner.getSelectedItemPosition() == 0, this.owner.pdfOutputSpinner.getSelectedItemPosition() == 2, this.owner.maxWidth, this.owner.maxHeight);
    }

    @Override
    public final void onResult(final Object rawResult) {
        final PreviewResult result = (PreviewResult) rawResult;
        this.owner.processing = false;
        if (result != null) {
            this.owner.filePath = result.path;
            // The returned size replaces the owner's, so the next break press builds on it.
            this.owner.maxWidth = result.width;
            this.owner.maxHeight = result.height;
            this.owner.loadPreview();
        } else {
            Toast.makeText(this.context, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
        }
    }
}
