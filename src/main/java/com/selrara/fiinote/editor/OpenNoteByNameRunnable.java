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

	OpenNoteByNameRunnable(FiiNote fiinote, String s, boolean flag, boolean flag1) {
		note = fiinote;
		name = s;
		rememberPage = flag;
		animate = flag1;
	}

	public final void run() {
		int i = 1;
		// name has the form "file" or "file+position"
		String as[] = AppUtils.split(name, '+');
		// More than one '+' makes the name invalid, and nothing is opened.
		if (as.length <= 2) {
			NoteEntry noteentry = NoteManager.findNote(as[0], NoteManager.findStore(AppSettings.currentPath));
			if (noteentry != null && !noteentry.isDeletedRemotely()) {
				int j;
				NoteEntry noteentry1;
				if (as.length == 2)
					j = AppUtils.parseIntOr(as[1], -1);
				else
					j = -1;
				// Reopening the current note without a position does nothing; "a+3" still reads
				// even when note a is open.
				if (AppSettings.currentHint != null && as[0].equals(AppSettings.currentHint.storage) && j == -1)
					return;
				if (AppSettings.currentHint != null)
					noteentry1 = NoteManager.findNote(AppSettings.currentHint.storage, NoteManager.findStore(AppSettings.currentPath));
				else
					noteentry1 = null;
				if (rememberPage && AppSettings.currentHint != null) {
					note.rememberCurrentPage();
					note.savedPageId = AppSettings.currentHint.storage;
					note.savedNoteKey = AppSettings.currentPath;
				}
				FiiNote fiinote = note;
				// The direction is -1 when the current note compares below the target, otherwise
				// 1.
				if (noteentry1 != null && noteentry1.compareWith(noteentry) < 0)
					i = -1;
				fiinote.readPage(noteentry, i, 0L, -1, null, j, false, animate);
				// Outside the notes folder, the intent stack is cleared after reading.
				if (!NoteManager.isNotesFolder(AppSettings.currentPath))
					IntentStack.clearStack();
			}
		}
	}
}
