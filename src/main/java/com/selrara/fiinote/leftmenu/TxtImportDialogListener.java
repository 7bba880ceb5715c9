/*
 * Maps the three entries of the FiiNote txt dialog to path requests and then dismisses it. Add to
 * current page starts request 11. Import one and import several share request 32, with the flag
 * true or false, as in the browser txt dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

final class TxtImportDialogListener implements DialogInterface.OnClickListener {
    final InsertMenuClickListener menu;

    TxtImportDialogListener(InsertMenuClickListener browserTextItemListener) {
        menu = browserTextItemListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0)
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 11, null, true, null, null);
        else if (which == 1)
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 32, null, true, null, null);
        else if (which == 2)
            com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(menu.leftMenu.activity, 32, null, false, null, null);

        dialog.dismiss();
    }
}
