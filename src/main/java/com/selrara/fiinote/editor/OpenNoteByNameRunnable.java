/*
 * Runnable that opens a note named by file, with an optional position after a plus sign, in the
 * store for the current path. Names with more than one plus are ignored, as are missing or
 * remotely deleted notes. A request for the note already open with no position is also ignored.
 * When the current path is not a notes folder, the intent stack is cleared after reading.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

final class OpenNoteByNameRunnable implements Runnable {
	private final boolean rememberPage;
	private final boolean animate;

	final FiiNote note;
	private final String name;

	OpenNoteByNameRunnable(FiiNote fiinote, String name, boolean rememberPage, boolean animate) {
		note = fiinote;
		this.name = name;
		this.rememberPage = rememberPage;
		this.animate = animate;
	}

	public final void run() {
		int direction = 1;
		// name has the form "file" or "file+position"
		String parts[] = AppUtils.split(name, '+');
		if (parts.length <= 2) {
			NoteEntry noteentry = NoteManager.findNote(parts[0], NoteManager.findStore(AppSettings.currentPath));
			if (noteentry != null && !noteentry.isDeletedRemotely()) {
				int position;
				NoteEntry currentEntry;
				// "a+12" gives position 12; a bare "a" gives -1.
				if (parts.length == 2)
					position = AppUtils.parseIntOr(parts[1], -1);
				else
					position = -1;
				if (AppSettings.currentHint != null && parts[0].equals(AppSettings.currentHint.storage) && position == -1)
					return;
				if (AppSettings.currentHint != null)
					currentEntry = NoteManager.findNote(AppSettings.currentHint.storage, NoteManager.findStore(AppSettings.currentPath));
				else
					currentEntry = null;
				// The current page and its storage and path are saved before readPage replaces
				// currentHint.
				if (rememberPage && AppSettings.currentHint != null) {
					note.rememberCurrentPage();
					note.savedPageId = AppSettings.currentHint.storage;
					note.savedNoteKey = AppSettings.currentPath;
				}
				// Direction is -1 only when the current note compares below the target; otherwise
				// it stays 1.
				if (currentEntry != null && currentEntry.compareWith(noteentry) < 0)
					direction = -1;
				note.readPage(noteentry, direction, 0L, -1, null, position, false, animate);
				if (!NoteManager.isNotesFolder(AppSettings.currentPath))
					IntentStack.clearStack();
			}
		}
	}
}
