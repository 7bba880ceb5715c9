/*
 * Runnable that opens NoteManager's copy-to dialog for the note held by the ConfirmClickListener
 * that created it.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.fileops.NoteManager;

final class ConfirmRunnable implements Runnable {


	final ConfirmClickListener listener;
	ConfirmRunnable(ConfirmClickListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		NoteManager.showCopyToDialog(listener.note);
	}
}
