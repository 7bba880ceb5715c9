/*
 * Closes the export-result dialog by cancelling it when the button it is attached to is pressed.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final ExportTask3 task;

    CancelClickListener(ExportTask3 task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
