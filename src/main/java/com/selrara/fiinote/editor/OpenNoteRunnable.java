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

	/**
	 * flag and mode are always false and 0, so this runnable never remembers the current page.
	 */
	OpenNoteRunnable(FiiNote fiinote, String s, int i, String s1, boolean flag1) {
		note = fiinote;
		name = s;
		position = i;
		flag = false;
		data = s1;
		mode = 0;
		animate = flag1;
	}

	public final void run() {
		// Skips when the named note is already current and no position is given.
		if (AppSettings.currentHint == null || !name.equals(AppSettings.currentHint.storage) || position != -1) {
			NoteEntry noteentry = NoteManager.findNote(name, NoteManager.findStore(AppSettings.currentPath));
			if (noteentry != null && !noteentry.isDeletedRemotely()) {
				NoteEntry noteentry1;
				if (AppSettings.currentHint != null)
					noteentry1 = NoteManager.findNote(AppSettings.currentHint.storage, NoteManager.findStore(AppSettings.currentPath));
				else
					noteentry1 = null;
				if (flag && AppSettings.currentHint != null) {
					note.rememberCurrentPage();
					note.savedPageId = AppSettings.currentHint.storage;
					note.savedNoteKey = AppSettings.currentPath;
				}
				byte byte0;
				// The direction is 1 unless the current note compares below the target; with no
				// current note it is 1.
				if (noteentry1 == null || noteentry1.compareWith(noteentry) >= 0)
					byte0 = 1;
				else
					byte0 = -1;
				note.readPage(noteentry, byte0, 0L, position, data, mode, animate, true);
			}
		}
	}
}
