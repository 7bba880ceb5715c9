/*
 * Reset button handler for the text input dialog. It hides the keyboard, calls the handler's reset
 * with the dialog view, and then dismisses the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.io.AppUtils;

final class TextNeutralListener implements DialogInterface.OnClickListener {

    final TextInputDialog owner;
    private final EditText editText;
    private final TextInputHandler callbacks;
    private final View view;

    TextNeutralListener(final TextInputDialog dialog, final EditText editText, final TextInputHandler callbacks, final View view) {
        owner = dialog;
        this.editText = editText;
        this.callbacks = callbacks;
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AppUtils.hideKeyboard(editText);
        callbacks.reset(view);
        // dismiss rather than cancel, so no cancel listener fires on reset, unlike
        // TextCancelListener.
        dialogInterface.dismiss();
    }
}
