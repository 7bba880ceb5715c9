/*
 * Handles the two-entry jpg dialog that InsertMenuClickListener shows in a BrowserActivity, then
 * closes it. Choice 0 (import one file) and choice 1 (import several) both start
 * runWithPathOptions with request code 33 and differ only in the boolean flag. Any other index
 * just dismisses.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

final class BrowserJpgDialogListener implements DialogInterface.OnClickListener {
    final InsertMenuClickListener menu;

    BrowserJpgDialogListener(InsertMenuClickListener clickListener) {
        menu = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 33, null, true, null, null);
        } else if (which == 1) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 33, null, false, null, null);
        }
        dialog.dismiss();
    }
}
