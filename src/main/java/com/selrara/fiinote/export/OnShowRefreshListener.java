/*
 * When the preview dialog is shown, loads the current preview first and then attaches the
 * listeners to its controls.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class OnShowRefreshListener implements DialogInterface.OnShowListener {

    final ExportPreviewDialog owner;

    OnShowRefreshListener(final ExportPreviewDialog ref) {
        this.owner = ref;
    }

    @Override
    public final void onShow(final DialogInterface dlg) {
        this.owner.loadPreview();
        this.owner.bindListeners();
    }
}
