/*
 * Cancel button handler for the book picker dialog. It only hides the soft keyboard that the
 * dialog forced open for the title field.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.io.AppUtils;

final class BookPickerCancelListener implements DialogInterface.OnClickListener {

    final BookPickerDialog owner;
    private final TextView titleField;

    BookPickerCancelListener(final BookPickerDialog bookPickerDialog, final TextView textView) {
        owner = bookPickerDialog;
        titleField = textView;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The AlertDialog closes itself after a button press, so only the keyboard has to be put
        // away here.
        AppUtils.hideKeyboard(titleField);
    }
}
