/*
 * Background task of the import progress dialog. runInBackground imports the file, or each entry
 * of a folder, through FileImporter.importChunks while holding the sync and note locks. It records
 * the category used and the first note created. onResult passes these fields to
 * ImportResultDialog.
 */
package com.selrara.fiinote.importer;

import android.content.Context;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.SyncState;

import java.io.File;

final class ImportWorker implements BackgroundTask{
	private final ProgressTaskDialog dialog;
	private final Context context;
	private final NoteIndex index;
	private final String fileName;
	private final String charsetEncoding;
	private final File file;

	/**
	 * Written during the background run and read in onResult. targetPath stays null if the run
	 * stops before a branch is chosen.
	 */
	String targetPath;
	String firstNote;
	
	final ImportStarter starter; // just record
	
	ImportWorker(final ImportStarter starter, final File file, final Context context, final NoteIndex index,
			final String fileName, final String charsetEncoding, final ProgressTaskDialog dialog) {
		this.starter = starter;
		this.file = file;
		this.context = context;
		this.index = index;
		this.fileName = fileName;
		this.charsetEncoding = charsetEncoding;
		this.dialog = dialog;
		firstNote = null;
	}

	private Boolean doImport() {
		try {
			// One buffer is shared by every file of a folder import.
			final byte[] cBuffer = new byte[150000 + 3];
			
			// brief pause before importing
			try { Thread.sleep(1000); } catch (final Exception e) { }

			final SyncState state = SyncState.getInstance();
			if (state == null)
				return false;
			
			// The sync-state lock is always taken before the note lock.
			synchronized (state.lock) {
				synchronized (NoteManager.lock) {
					// a folder is imported into a category of its own
					if (file.isDirectory()) {
						targetPath = NoteManager.folderPath(context, index, fileName);

						final String[] locatedFiles = file.list();

						// import each file one by one
						for (final String child : locatedFiles) {
							final String firstFile = FileImporter.importChunks(
									context,
									new File(fileName, child),
									charsetEncoding,
									index,
									targetPath,
									cBuffer);
							
							// save 1st non-empty file for opening
							if (firstNote == null && firstFile != null)
								firstNote = firstFile;						

							dialog.incrementProgressBy(1);
						}

						// commit category additions once for all files imported above
						if (firstNote != null) {
							index.normalizeNoteOrder((NoteEntry) null);
							index.resetSearchCursor();
							index.putCategory(targetPath, 0, null);
							index.saveIndex(context);
						}
					} else {
						// Unlike the folder branch, no category or index update is made here.
						targetPath = "##unfiled";

						// a single file goes to the unfiled category
						firstNote = FileImporter.importChunks(
								context,
								file,
								charsetEncoding,
								index,
								targetPath,
								cBuffer);
					}
				}
			}
			
			return true;
		} catch (final Throwable e) {
			return false;
		}
	}

	@Override
	public Object runInBackground() {
		return doImport();
	}

	@Override
	public void onResult(final Object result) {
		ImportResultDialog.showImportResult(
				context,
				(Boolean) result,
				firstNote,
				index.getPrefix() + targetPath);
	}
}
