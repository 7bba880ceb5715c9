/*
 * Dialog button handler that first tells the export handler the user cancelled and then cancels
 * the dialog, which also runs any cancel listener attached to it.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelCallbackListener implements DialogInterface.OnClickListener {

    private final ExportHandler callback;
    final ExportPreviewDialog owner;

    CancelCallbackListener(final ExportPreviewDialog ref, final ExportHandler handler) {
        this.owner = ref;
        this.callback = handler;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        this.callback.onCancel();
        dlg.cancel();
    }
}
