/*
 * Confirms the URL dialog: it saves an edited title into the current hint note, then starts a sync
 * if the account check passes. If the hint is missing, empty, trashed or encrypted, or the
 * editor's isSaved is true, a nothing-exported toast is shown instead.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.io.AppUtils;

final class UpdateUrlListener implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	private final TextView view;
	private final FiiNote note;
	private final String text;
	
	UpdateUrlListener(UrlDialog owner, TextView view, FiiNote note, String text) {
		this.owner = owner;
		this.view = view;
		this.note = note;
		this.text = text;
	}
	@Override
	public final void onClick(DialogInterface aDialog, int id) {
		AppUtils.hideKeyboard(view);
		NoteFile hint = com.selrara.fiinote.fileops.AppSettings.currentHint;
		if (!note.isSaved && hint != null && !hint.isEmptyNote() && !com.selrara.fiinote.fileops.NoteManager.isTrashFolder(hint.noteId) && !hint.encrypted) {
			String title = view.getText().toString().trim();
			// A blank or whitespace-only entry clears the title to null.
			if (title.length() == 0) title = null;
			
			// The save is skipped when both titles are null or the text is equal; for example,
			// null against "Plan" does save.
			if (title != hint.title && (title == null || !title.equals(hint.title))) {
				hint.title = title;
				hint.dirty = true;
				// If the save fails, the method stops here and no sync starts.
				if (!hint.save(note, false, true, true))
					return;
				else if (note instanceof FiiNote) note.refreshPageViews();
			}

			if (owner.checkAccount(text))
				owner.startSync();
		} else {
			note.showToast(R.string.prompt_exported_nothing, Toast.LENGTH_LONG);
		}
	}
}
