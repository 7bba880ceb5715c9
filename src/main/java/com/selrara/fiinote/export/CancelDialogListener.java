/*
 * Dialog button handler that only cancels the dialog, leaving any attached cancel listener to
 * react.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final ExportPreviewDialog owner;

    CancelDialogListener(final ExportPreviewDialog ref) {
        this.owner = ref;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        dlg.cancel();
    }
}
