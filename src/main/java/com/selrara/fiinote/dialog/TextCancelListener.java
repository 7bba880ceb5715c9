/*
 * Cancel handler for the text input dialog. It hides the keyboard and then cancels the dialog,
 * which fires any cancel listener on it. No handler callback is made.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.io.AppUtils;

final class TextCancelListener implements DialogInterface.OnClickListener {

    final TextInputDialog owner;
    private final EditText editText;

    TextCancelListener(final TextInputDialog dialog, final EditText editText) {
        owner = dialog;
        this.editText = editText;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AppUtils.hideKeyboard(editText);
        dialogInterface.cancel();
    }
}
