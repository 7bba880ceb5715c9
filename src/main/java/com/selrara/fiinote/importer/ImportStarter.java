/*
 * Charset-picker callback that starts the import. onMessage receives the chosen charset name. It
 * opens a progress dialog whose background task is an ImportWorker for the stored file. onDone
 * closes a share flow.
 */
package com.selrara.fiinote.importer;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Callback;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.NoteIndex;

import java.io.File;

final class ImportStarter implements Callback {
	private final Context context;
	private final File file;
	private final NoteIndex index;
	private final String fileName;

	ImportStarter(final Context context, final File file, final NoteIndex index, final String fileName) {
		this.context = context;
		this.file = file;
		this.index = index;
		this.fileName = fileName;
	}

	@Override
	public final void onMessage(final String msg) {
		// A folder gets one progress step per entry, matching the single increment ImportWorker
		// makes per child. A single file passes -1.
		final int maxSteps = file.isDirectory() ? file.list().length : -1;
		
		final ProgressTaskDialog dialog = new ProgressTaskDialog(context, R.string.prompt_processing, maxSteps, null);
		
		dialog.setListener(new ImportWorker(this, file, context, index, fileName, msg, dialog));

		dialog.show();
	}
	
	@Override
	public final void onDone() {
		if (context instanceof ShareIn) {
			((ShareIn) context).finish();
		}
	}

}
