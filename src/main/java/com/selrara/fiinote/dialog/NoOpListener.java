/*
 * Cancel button handler for the template spinner dialog that does nothing. The dialog's own
 * dismissal after the click is all that happens.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {

    final TemplateSpinnerDialog owner;

    NoOpListener(final TemplateSpinnerDialog templateSpinnerDialog) {
        owner = templateSpinnerDialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
