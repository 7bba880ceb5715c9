/*
 * OK button handler for the export-finished prompt that only cancels the dialog.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class ExportFinishedCancelListener implements DialogInterface.OnClickListener {

    final ExportTask task;

    ExportFinishedCancelListener(final ExportTask ref) {
        this.task = ref;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        dlg.cancel();
    }
}
