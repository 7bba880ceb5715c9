/*
 * Handles the folder-mode select button by asking for confirmation, with the prompt's %s replaced
 * by the current directory; the confirm handler then returns that path.
 */
package com.selrara.fiinote.file;

import android.view.View;

import com.selrara.fiinote.dialog.Dialogs;

final class SelectClickListener implements View.OnClickListener 
{
 	final FileDialog dialog;

 	SelectClickListener(FileDialog dialog)
 	{
 		super();
 		this.dialog = dialog;
 	}

 	@Override
 	public final void onClick(View v)
 	{
 		Dialogs.showConfirmDialog(dialog, dialog.titleRes, dialog.promptMessage.replace("%s", dialog.currentPath),android.R.string.ok,new ResultConfirmListener(this));
 	}
}
