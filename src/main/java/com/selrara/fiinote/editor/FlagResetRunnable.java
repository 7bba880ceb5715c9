/*
 * Runnable that calls BackupRestore.restoreLastBackup with the note held by the
 * FlagResetClickListener that created it.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.backup.BackupRestore;

final class FlagResetRunnable implements Runnable {


	final FlagResetClickListener listener;
	FlagResetRunnable(FlagResetClickListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		BackupRestore.restoreLastBackup(listener.note);
	}
}
