/*
 * Dialog button listener that passes the captured text to the note's undo handler for copying. The
 * dialog and the button index are ignored.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;

final class LinkTextListener implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	private final FiiNote note;
	private final String text;
	
	LinkTextListener(UrlDialog owner, FiiNote note, String text) {
		this.owner = owner;
		this.note = note;
		this.text = text;
	}
	
	@Override
	public final void onClick(DialogInterface aDialog, int id) {
		// "Copy URL": puts the text on the clipboard.
		this.note.undoHandler.copyText(text);
	}
}
