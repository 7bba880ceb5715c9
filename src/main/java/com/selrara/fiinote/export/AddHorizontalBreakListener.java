/*
 * Handles the press that adds a height-based page break in the export preview dialog. It records
 * the current height on the owner's undo stack, grows the height and rebuilds the preview.
 */
package com.selrara.fiinote.export;

import android.content.Context;

import com.selrara.fiinote.commonviews.PressCallback;

final class AddHorizontalBreakListener implements PressCallback {

    private final Context context;
    private final ExportHandler exportHandler;
    final ExportPreviewDialog owner;

    AddHorizontalBreakListener(final ExportPreviewDialog ref, final Context ctx, final ExportHandler handler) {
        this.owner = ref;
        this.context = ctx;
        this.exportHandler = handler;
    }

    @Override
    public final void onPressed() {
        // Nothing happens until a preview has reported a nonzero width and height.
        if (this.owner.maxWidth != 0 && this.owner.maxHeight != 0) {
            this.owner.undoStack.add(new PageBreak(this.owner.maxHeight, false));
            // The height grows by 40 times the scale, truncated to an int; for example 800 at
            // scale 1.5 becomes 860.
            this.owner.maxHeight = (int) (this.owner.maxHeight + 40.0F * com.selrara.fiinote.fileops.AppSettings.scale);
            ExportPreviewDialog.refreshPreview(this.owner, this.context, this.exportHandler);
        }
    }
}
