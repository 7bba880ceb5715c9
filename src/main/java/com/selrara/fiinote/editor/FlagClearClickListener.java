/*
 * Click handler that clears BackupRestore.restoreDone, then closes the top menu if closable and
 * hides the prompt bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.backup.BackupRestore;

final class FlagClearClickListener implements View.OnClickListener {


	final FiiNote note;
	FlagClearClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		BackupRestore.restoreDone = false;
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
	}
}
