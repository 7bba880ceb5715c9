/*
 * Dialog click handler that passes a VideoCaptureTask for the clicked item index to
 * AppUtils.runWithProgress, then dismisses the dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.io.AppUtils;

final class ShowDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final ActivityResultHandler owner;

    ShowDialogListener(ActivityResultHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AppUtils.runWithProgress(owner.host, new VideoCaptureTask(this, which), true);
        dialog.dismiss();
    }
}
