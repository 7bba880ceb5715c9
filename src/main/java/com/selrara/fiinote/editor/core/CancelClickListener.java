/*
 * Dialog button handler that only cancels the dialog it belongs to; the stored editor is kept but
 * not used here.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final Editor editor;

    CancelClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
