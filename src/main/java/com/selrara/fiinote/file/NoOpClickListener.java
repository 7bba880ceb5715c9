/*
 * Dismiss-only button handler for the unreadable-folder notice; the dialog closes by itself and
 * nothing else happens.
 */
package com.selrara.fiinote.file;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener
{
 	final FileDialog dialog;

 	NoOpClickListener(FileDialog dialog)
 	{
 		super();
 		this.dialog = dialog;
 	}

 	@Override
    public final void onClick(DialogInterface dialog, int which)
    {

    }
}
