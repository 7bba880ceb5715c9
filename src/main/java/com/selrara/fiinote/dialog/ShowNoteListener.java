/*
 * Opens the note named by a download result once the user confirms.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.transfer.DownloadResult;

final class ShowNoteListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final DownloadResult result;
	
	ShowNoteListener(Context context, DownloadResult result) {
		this.context = context;
		this.result = result;
		}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is cancelled before the note opens, so its cancel listener runs first.
		dialog.cancel();
		// A FiiNote context opens the note later with two true flags, and a BrowserActivity opens
		// the editor at that path. Any other context does nothing.
		if (context instanceof FiiNote) {
			((FiiNote) context).openNoteLater(result.noteName, true, true);
		} else if (context instanceof BrowserActivity) {
			((BrowserActivity) context).openEditorWithPath(result.noteName);
		}
		}
}
