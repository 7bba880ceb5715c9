/*
 * Runnable that opens a note by file name in the store for the current path, passing a position,
 * extra data and the animate flag to readPage. It does nothing when that name is already open and
 * position is -1, or when the note is missing or deleted remotely.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

final class OpenNoteRunnable implements Runnable {
	private final String name;
	private final boolean flag;
	private final String data;
	private final int mode;
	private final boolean animate;
	private final int position;

	final FiiNote note;

	OpenNoteRunnable(FiiNote fiinote, String name, int position, String data, boolean animate) {
		note = fiinote;
		this.name = name;
		this.position = position;
		flag = false;
		this.data = data;
		mode = 0;
		this.animate = animate;
	}

	public final void run() {
		// Reopening the open note with position 5 still reads it, so a jump within the same note
		// goes through.
		if (AppSettings.currentHint == null || !name.equals(AppSettings.currentHint.storage) || position != -1) {
			NoteEntry noteentry = NoteManager.findNote(name, NoteManager.findStore(AppSettings.currentPath));
			if (noteentry != null && !noteentry.isDeletedRemotely()) {
				NoteEntry currentEntry;
				if (AppSettings.currentHint != null)
					currentEntry = NoteManager.findNote(AppSettings.currentHint.storage, NoteManager.findStore(AppSettings.currentPath));
				else
					currentEntry = null;
				if (flag && AppSettings.currentHint != null) {
					note.rememberCurrentPage();
					note.savedPageId = AppSettings.currentHint.storage;
					note.savedNoteKey = AppSettings.currentPath;
				}
				byte direction;
				// Direction is 1 when there is no current note or it compares at or above the
				// target, else -1.
				if (currentEntry == null || currentEntry.compareWith(noteentry) >= 0)
					direction = 1;
				else
					direction = -1;
				note.readPage(noteentry, direction, 0L, position, data, mode, animate, true);
			}
		}
	}
}
