/*
 * Click handler bound to a book and a path: it closes the menus, looks the note up with
 * note.findNote and does nothing if none is found.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;

final class NoteActionClickListener implements View.OnClickListener {
	private final String path;

	final FiiNote note;

	private final String book;

	NoteActionClickListener(FiiNote fiinote, String book, String path) {
		note = fiinote;
		this.book = book;
		this.path = path;
	}

	public final void onClick(View view) {
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
		NoteEntry noteentry = note.findNote(book, path);
		if (noteentry != null) {
			// The match is by entry fileName against currentHint.storage; with no current hint,
			// the note is always opened through openNoteLater.
			if (AppSettings.currentHint == null || !noteentry.fileName.equals(AppSettings.currentHint.storage)) {
				note.openNoteLater(noteentry.fileName, true, false);
			} else {
				// Same note is already open: only switch the book
				AppSettings.setCurrentBook(book);
				note.refreshPageViews();
				// The toolbar is rebuilt with the dark-mode setting of the note already open.
				note.toolbarMenu.switchMenuMode(false, AppSettings.currentHint.isDarkMode());
				note.editor.invalidate();
				note.resetBookState();
			}
		}
	}
}
