/*
 * Moves the picker up to the parent of the current directory when the return button is pressed.
 */
package com.selrara.fiinote.file;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class ParentDirListener implements View.OnClickListener
{
 	final FileDialog dialog;

 	ParentDirListener(FileDialog dialog)
 	{
 		super();
 		this.dialog = dialog;
 	}

 	@Override
    public final void onClick(View v)
    {
       // getParentFile returns null at the root, so the button does nothing there.
       File parent = AppUtils.toFile(dialog.currentPath).getParentFile();
          if (parent != null)
             dialog.navigateTo(parent.getAbsolutePath());
    }
 }
