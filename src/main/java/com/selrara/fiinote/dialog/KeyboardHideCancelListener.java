/*
 * Cancel handler for the template name dialog. It only hides the soft keyboard opened for the name
 * field, because the dialog dismisses itself after a button press.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.io.AppUtils;

final class KeyboardHideCancelListener implements DialogInterface.OnClickListener {

    final TemplateDialog owner;
    private final TextView nameField;

    KeyboardHideCancelListener(final TemplateDialog templateDialog, final TextView textView) {
        owner = templateDialog;
        nameField = textView;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AppUtils.hideKeyboard(nameField);
    }
}
