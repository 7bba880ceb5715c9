/*
 * Click handler that resets NoteManager, calls the note's onScrollSettled, then finishes the
 * activity, in that order.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.NoteManager;

final class ExitClickListener implements View.OnClickListener {



	final FiiNote note;
	ExitClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		NoteManager.resetAll();
		note.onScrollSettled();
		note.finish();
	}
}
