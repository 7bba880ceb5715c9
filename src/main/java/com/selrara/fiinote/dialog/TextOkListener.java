/*
 * OK handler for the text input dialog. It hides the keyboard, lets the handler read the result
 * through confirm, and then dismisses the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.io.AppUtils;

final class TextOkListener implements DialogInterface.OnClickListener {

    final TextInputDialog owner;
    private final EditText editText;
    private final TextInputHandler callbacks;
    private final View view;

    TextOkListener(final TextInputDialog dialog, final EditText editText, final TextInputHandler callbacks, final View view) {
        owner = dialog;
        this.editText = editText;
        this.callbacks = callbacks;
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AppUtils.hideKeyboard(editText);
        // confirm runs before dismiss, so the handler reads the field while the dialog is still
        // showing.
        callbacks.confirm(view);
        dialogInterface.dismiss();
    }
}
