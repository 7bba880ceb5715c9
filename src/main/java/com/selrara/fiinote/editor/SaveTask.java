/*
 * BackgroundTask that moves the named notes from the given index into a notes path built from the
 * current hint's noteId. On success it opens the default page, otherwise it toasts a save error.
 */
package com.selrara.fiinote.editor;

import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;

	final class SaveTask implements BackgroundTask {


		public final Object runInBackground()
		{
			// The target is "##notes/" plus stripFolder of noteId; currentHint is dereferenced
			// here, so it has to be set when the task runs.
			return NoteManager.moveNotesTo(note, names, folder, "##notes/" + NoteManager.stripFolder(AppSettings.currentHint.noteId));
		}

		final FiiNote note;
		private final String names[];
		private final NoteIndex folder;
		SaveTask(FiiNote fiinote, String names[], NoteIndex folder)
		{
			note = fiinote;
			this.names = names;
			this.folder = folder;
		}

		public final void onResult(Object result)
		{
			Boolean moved = (Boolean)result;
			// A null or false result both count as failure.
			if (moved == null || !moved.booleanValue())
				Toast.makeText(note, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			else
				note.openDefaultPage();
		}
	}
