/*
 * Generic button handler that cancels its dialog, which also fires any cancel listener set on it.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
    }
}
