/*
 * Runs when the preview dialog is cancelled and passes the cancel on to the export handler, except
 * in two modes.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    private final int mode;
    private final ExportHandler callback;
    final ExportPreviewDialog owner;

    CancelListener(final ExportPreviewDialog ref, final int mode, final ExportHandler handler) {
        this.owner = ref;
        this.mode = mode;
        this.callback = handler;
    }

    @Override
    public final void onCancel(final DialogInterface dlg) {
        // Modes 4 and 5 skip the handler, while any other mode, such as 1, forwards the cancel.
        if (this.mode != 4 && this.mode != 5) {
            this.callback.onCancel();
        }
    }
}
