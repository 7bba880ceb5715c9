/*
 * Handles the two-entry txt dialog that InsertMenuClickListener shows in a BrowserActivity, then
 * closes it. Choice 0 (import one file) and choice 1 (import several) both start
 * runWithPathOptions with request code 32 and differ only in the boolean flag.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

final class BrowserTxtDialogListener implements DialogInterface.OnClickListener {
    final InsertMenuClickListener menu;

    BrowserTxtDialogListener(InsertMenuClickListener browserTextItemListener) {
        menu = browserTextItemListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 32, null, true, null, null);
        } else if (which == 1) {
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 32, null, false, null, null);
        }
        dialog.dismiss();
    }

}
