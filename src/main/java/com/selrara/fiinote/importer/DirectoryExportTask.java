/*
 * Runs as a BackgroundTask that imports images into notes: every matching file in a directory, or
 * a single file when the path is not a directory. Each image goes through
 * ImageExporter.importImageFile. After a one-second pause, the writes run while holding
 * SyncState's lock and then NoteManager.lock, always in that order. folderName and firstExported
 * are written in the background and read by onResult, which shows the outcome.
 */
package com.selrara.fiinote.importer;

import android.content.Context;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class DirectoryExportTask implements BackgroundTask {
	private final File directory;
	private final Context context;
	private final NoteIndex note;
	private final String path;
	private final String[] extensions;
	private final int rotation;
	private final boolean resizeInPlace;
	private final ProgressTaskDialog progressDialog;
	private final String name;
	String folderName;
	String firstExported;
	DirectoryExportTask(final File directory, final Context context, final NoteIndex note,
			final String path, final String[] extensions, final int rotation, final boolean resizeInPlace,
			final ProgressTaskDialog progressDialog, final String name) {
		this.directory = directory;
		this.context = context;
		this.note = note;
		this.path = path;
		this.extensions = extensions;
		this.rotation = rotation;
		this.resizeInPlace = resizeInPlace;
		this.progressDialog = progressDialog;
		this.name = name;
		this.firstExported = null;
	}
	private Boolean exportInBackground() {
		try {
			Thread.sleep(1000L);
		} catch (final Exception ex) {
		}
		try {
			final SyncState sync = SyncState.getInstance();
			// Without a SyncState instance, the task reports failure before importing anything.
			if (sync == null) return false;
			synchronized (sync.lock) {
				synchronized (NoteManager.lock) {
					if (this.directory.isDirectory()) {
						this.folderName = NoteManager.folderPath(this.context, this.note, this.path);
						final String[] children = this.directory.list();
						// Each note gets its own creation time, one millisecond apart. For
						// example, three images get ts, ts+1 and ts+2.
						long ts = System.currentTimeMillis();
						for (final String child : children) {
							// This is the same extension filter that countMatchingFiles used for
							// the progress total, and skipped files do not advance progress.
							if (!AppUtils.endsWithAny(child, extensions)) continue;
							final String saved = ImageExporter.importImageFile(this.context, new File(this.path, child),
									this.note, this.folderName, ts, this.rotation, this.resizeInPlace, null);
							// A file that fails to import (null result) does not stop the loop.
							// Only the first successful note is kept for the result dialog.
							if (this.firstExported == null && saved != null) {
								this.firstExported = saved;
							}
							++ts;
							this.progressDialog.incrementProgressBy(1);
						}
						// The index is tidied and saved only when at least one image was imported.
						if (this.firstExported != null) {
							this.note.normalizeNoteOrder(null);
							this.note.resetSearchCursor();
							this.note.putCategory(this.folderName, 0, null);
							this.note.saveIndex(this.context);
						}
					} else {
						// A single file goes into the "##unfiled" folder, with name passed on as
						// the link label.
						this.folderName = "##unfiled";
						this.firstExported = ImageExporter.importImageFile(this.context, this.directory, this.note,
								this.folderName, System.currentTimeMillis(), this.rotation, this.resizeInPlace, this.name);
					}
					// Returns true even if no file was imported, in which case firstExported stays
					// null.
					return true;
				}
			}
		} catch (final Exception ex) {
			return false;
		}
	}
	@Override
	public final Object runInBackground() {
		return exportInBackground();
	}
	@Override
	public final void onResult(final Object result) {
		final Boolean success = (Boolean) result;
		ImportResultDialog.showImportResult(this.context, success, this.firstExported,
				this.note.getPrefix() + this.folderName);
	}
}
