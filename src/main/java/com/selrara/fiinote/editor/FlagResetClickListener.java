/*
 * Click handler that closes the menus, clears BackupRestore.restoreDone, then runs
 * BackupRestore.restoreLastBackup through FlagResetRunnable inside AppUtils.runWithProgress.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.backup.BackupRestore;
import com.selrara.fiinote.io.AppUtils;

final class FlagResetClickListener implements View.OnClickListener {


	final FiiNote note;
	FlagResetClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
		BackupRestore.restoreDone = false;
		AppUtils.runWithProgress(note, new FlagResetRunnable(this), true);
	}
}
