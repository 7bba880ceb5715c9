/*
 * Click handler that closes the top menu and prompt bar, then runs ConfirmRunnable, which opens
 * the copy-to dialog, through AppUtils.runWithProgress.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class ConfirmClickListener implements View.OnClickListener {


	final FiiNote note;
	ConfirmClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
		AppUtils.runWithProgress(note, new ConfirmRunnable(this), true);
	}
}
