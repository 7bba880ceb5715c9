/*
 * Click handler that calls restoreOrCreateNote(true) first and only then closes the top menu and
 * the prompt bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {


	final FiiNote note;
	RefreshClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		note.restoreOrCreateNote(true);
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
	}
}
