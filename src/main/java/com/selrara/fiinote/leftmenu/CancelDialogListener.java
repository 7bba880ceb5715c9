/*
 * Cancels the dialog it is attached to, whichever button index is passed in.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final AlarmClickListener owner;

    CancelDialogListener(final AlarmClickListener alarmClickListener) {
        this.owner = alarmClickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
    }
}
