/*
 * Runs as a BackgroundTask that imports one image. If title names an existing, readable note, the
 * image is stored in that note's attachment directory and a LinkShape is appended to its page.
 * Otherwise a new note is created in "##unfiled" by ImageExporter.importImageFile. All work
 * happens under NoteManager.lock after a one-second pause. onResult reports success, exportedPath
 * and the prefixed folder.
 */
package com.selrara.fiinote.importer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.IOException;

final class SingleExportTask implements BackgroundTask {
	private final NoteIndex note;
	private final String title;
	private final Context context;
	private final File file;
	private final int rotation;
	private final boolean pngOutput;
	String folderName;
	String exportedPath;
	/**
	 * The constructor always sets this to null, so links made here never get a "::" suffix.
	 */
	private final String label;
	SingleExportTask(final NoteIndex note, final String title, final Context context, final File file, final int rotation, final boolean pngOutput) {
		this.note = note;
		this.title = title;
		this.context = context;
		this.file = file;
		this.rotation = rotation;
		this.pngOutput = pngOutput;
		this.label = null;
	}
	private Boolean exportInBackground() {
		try {
			try {
				Thread.sleep(1000L);
			} catch (final Exception ex) {
			}
			synchronized (NoteManager.lock) {
				// title is used as the id of the note to add to.
				final NoteEntry entry = this.note.findNoteById(this.title);
				if (entry != null) {
					final String storagePath = NoteFile.buildFilePath(entry.folder, entry.fileName);
					final File existing = new File(storagePath);
					if (existing.exists() && existing.canRead()) {
						// These are set before the work, so a later failure still reports this
						// note and folder with false.
						this.exportedPath = this.title;
						this.folderName = NoteManager.stripFolder(entry.folder);
						final Context ctx = this.context;
						final File imgFile = this.file;
						final int rot = this.rotation;
						final String lbl = this.label;
						final BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
						// An undecodable image fails the task and does not fall back to a new
						// note.
						if (opts.outHeight <= 0 || opts.outWidth <= 0) {
							throw new IOException();
						}
						final NoteFile nf = NoteFile.loadFromFile(entry.folder, entry.fileName, existing, -1, false, false);
						// A note that cannot be loaded or is encrypted also fails the task.
						if (nf == null || nf.encrypted) {
							throw new IOException();
						}
						final File savedFile = AppUtils.renameWithHash(imgFile,
								NoteFile.buildAttachDirPath(entry.folder, entry.fileName), ".jpg", false);
						if (savedFile == null) {
							throw new IOException();
						}
						final LinkShape lk = new LinkShape();
						lk.color = -8355712;
						lk.points = new float[4];
						lk.pointCount = 4;
						lk.target = (lbl == null) ? savedFile.getName() : (savedFile.getName() + "::" + lbl);
						lk.colorIndex = opts.outWidth;
						lk.fillStyle = (rot == -1) ? AppUtils.getExifRotation(savedFile.getAbsolutePath()) : rot;
						lk.lineWidth = opts.outHeight;
						final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
						final float imgW;
						final float imgH;
						// This uses the same sizing as importImageFile. For example, a 3000x4000
						// photo rotated 90 on a 1080x1920 screen gives imgW 4000, imgH 3000, and
						// scale = min(0.1669, 0.3955) = 0.1669, so the box is about 667x501 plus
						// the margin.
						if (lk.fillStyle != 0 && lk.fillStyle != 180) {
							imgW = opts.outHeight;
							imgH = opts.outWidth;
						} else {
							imgW = opts.outWidth;
							imgH = opts.outHeight;
						}
						float scale = 0.618f * dm.widthPixels / imgW;
						if (scale > 1.0f || scale <= 0.0f) scale = 1.0f;
						float sy = 0.618f * dm.heightPixels / imgH;
						if (sy > 1.0f || sy <= 0.0f) sy = 1.0f;
						if (scale > sy) scale = sy;
						lk.points[2] = imgW * scale + 2.0f * (1.0f * AppSettings.scale);
						lk.points[3] = imgH * scale + 2.0f * (1.0f * AppSettings.scale);
						nf.document.addElement(lk);
						nf.document.markDirty();
						if (nf.save(ctx, true, false, true)) return true;
						throw new IOException();
					}
				}
				// no readable target note: the image goes into a new unfiled note
				this.folderName = "##unfiled";
				// pngOutput is passed as importImageFile's keep-format flag.
				this.exportedPath = ImageExporter.importImageFile(this.context, this.file, this.note, this.folderName,
						System.currentTimeMillis(), this.rotation, this.pngOutput, this.label);
				return true;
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
		ImportResultDialog.showImportResult(this.context, success, this.exportedPath,
				this.note.getPrefix() + this.folderName);
	}
}
