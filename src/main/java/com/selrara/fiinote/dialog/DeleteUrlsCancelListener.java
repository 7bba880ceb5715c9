/*
 * Cancel listener for the delete-URLs option list. Backing out of the list reopens a new UrlDialog
 * for the same note.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;

final class DeleteUrlsCancelListener implements DialogInterface.OnCancelListener {
	final DeleteUrlsDialog parent;
	private final FiiNote note;
	DeleteUrlsCancelListener(DeleteUrlsDialog parent, FiiNote note) {
		this.parent = parent;
		this.note = note;
	}
	@Override
	public final void onCancel (DialogInterface aDialog) {
		new UrlDialog(note, null).show8();
	}
}
