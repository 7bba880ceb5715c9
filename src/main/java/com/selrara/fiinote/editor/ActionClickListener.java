/*
 * Click handler that clears NoteManager's changed state, then dismisses the top menu if closable
 * and hides the prompt bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.NoteManager;

final class ActionClickListener implements View.OnClickListener {


	final FiiNote note;
	ActionClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		NoteManager.clearChanged();
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
	}
}
