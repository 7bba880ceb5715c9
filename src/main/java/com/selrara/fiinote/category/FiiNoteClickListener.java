/*
 * Click handler that opens a BookPickerDialog for the owner using AppSettings.currentHint. It does
 * so only when the bar sits in a FiiNote activity and that hint is set; otherwise the click does
 * nothing.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dialog.BookPickerDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class FiiNoteClickListener implements View.OnClickListener {
    final CategoryBar owner;

    FiiNoteClickListener(CategoryBar p) {
        owner = p;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.activity instanceof FiiNote) {
            if (AppSettings.currentHint == null) {
                return;
            }
            new BookPickerDialog(this.owner.activity, this.owner, AppSettings.currentHint)
                    .show();
        }
    }
}
