/*
 * Maps the five entries of the FiiNote jpg dialog to actions and then dismisses it. Choice 0
 * starts request 41. Choices 1 and 2 start request 33 with the flag true or false, as in the
 * browser dialog. Choice 3 inserts from the gallery with the same flags as the gallery button. Any
 * higher index starts request 48 filtered to common image types.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;

final class JpgInsertDialogListener implements DialogInterface.OnClickListener {
    final InsertMenuClickListener menu;

    JpgInsertDialogListener(InsertMenuClickListener listener) {
        menu = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 41, null, true, null, null);
        } else if (which == 1) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 33, null, true, null, null);
        } else if (which == 2) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 33, null, false, null, null);
        } else if (which == 3) {
            ((FiiNote)menu.leftMenu.activity).menuHandler.insertAttachmentWithFlags(12, true, false, true);
        } else {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 48,"*.jpg;*.png;*.gif;*.bmp", true,null, null);
        }
        dialog.dismiss();
    }
}
