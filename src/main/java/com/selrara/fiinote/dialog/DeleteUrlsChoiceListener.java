/*
 * Handles a pick in the delete-URLs option list built by DeleteUrlsDialog. The order of the items
 * there fixes what each index means here.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;

import java.util.Calendar;

final class DeleteUrlsChoiceListener implements DialogInterface.OnClickListener {
	final DeleteUrlsDialog parent;
	private final String text;
	private final Calendar c;
	private final FiiNote note;
		
	DeleteUrlsChoiceListener(DeleteUrlsDialog parent, String text, Calendar c, FiiNote note) {
		this.parent = parent;
		this.text = text;
		this.c = c;
		this.note = note;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Index 0: if the account check passes, the group page is requested with a zero time.
		if (which == 0) {
			if (parent.owner.checkAccount(text)) {
				parent.owner.requestGroupPage(0L);
			}
		}
		else if (which == 1) {
			// Index 1: the request uses the cutoff time that DeleteUrlsDialog computed.
			if (parent.owner.checkAccount(text))
				parent.owner.requestGroupPage(c.getTimeInMillis());
		}
		else
			com.selrara.fiinote.io.AppUtils.openUrl(note, "http://" + com.selrara.fiinote.fileops.AppSettings.serverHost + "/mynoteurls.jsp");
		// The dialog is dismissed after every choice, including when the account check fails.
		dialog.dismiss();
	}
}
