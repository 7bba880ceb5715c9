/*
 * runInBackground deletes the current note and onResult toasts a deleted message. If the current
 * path is the trash folder, onResult then switches to the first note in the series of the current
 * book. When that series is empty, it creates a new note instead.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

// Do delete items
final class DeleteTask implements BackgroundTask {


	final DeleteConfirmListener listener;
	DeleteTask(DeleteConfirmListener listener) {
		this.listener = listener;
	}

	public final Object runInBackground() {
		NoteManager.deleteCurrentNote(listener.note, false);
		// The result is always true, so onResult does not inspect it.
		return Boolean.valueOf(true);
	}

	public final void onResult(Object result) {
		listener.note.showToast(R.string.deleted, Toast.LENGTH_LONG);
		if (NoteManager.isTrashFolder(AppSettings.currentPath)) {
			// Leave the trash and open a note of the current book
			String book = AppSettings.load((Context) null).getCurrentBook();
			NoteIndex noteindex = NoteManager.getNotes();
			NoteEntry entry = noteindex.findFirstInSeries(book);
			// A null entry means the series is empty; when the book name is a note key, the new
			// note goes into the ##all category instead.
			if (entry == null) {
				if (NoteManager.isNoteKey(book))
					book = "##all";
				entry = noteindex.createNoteInCategory(listener.note, book, null);
			}
			// Book "work" gives the path "##notes/work"; after the fallback it is "##notes/##all".
			AppSettings.currentPath = (new StringBuilder("##notes/")).append(book).toString();
			listener.note.readPage(entry, 1, 0L, -1, null, -1, false, true);
		}
	}
}
