/*
 * Click handler that closes the menus and looks up its note id in the trash index. If found, it
 * sets the current book to the entry's folder before opening the entry's file later with false,
 * true.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

final class OpenNoteClickListener implements View.OnClickListener {
	private final String noteId;
	final FiiNote note;

	OpenNoteClickListener(FiiNote fiinote, String noteId) {
		note = fiinote;
		this.noteId = noteId;
	}

	public final void onClick(View view) {
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
		NoteEntry noteentry = NoteManager.getTrash().findNoteById(noteId);
		if (noteentry != null) {
			AppSettings.setCurrentBook(noteentry.folder);
			note.openNoteLater(noteentry.fileName, false, true);
		}
	}
}
