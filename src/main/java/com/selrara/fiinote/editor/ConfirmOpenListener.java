/*
 * Dialog button handler that closes the dialog and asks the host to open the stored note path
 * later with both flags true; the host must be a FiiNote for the cast to succeed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ConfirmOpenListener
    implements android.content.DialogInterface.OnClickListener
{
    final ActivityResultHandler owner;
    private final String filePath;

    ConfirmOpenListener(ActivityResultHandler owner, String filePath)
    {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        ((FiiNote)owner.host).openNoteLater(filePath, true, true);
    }
}
