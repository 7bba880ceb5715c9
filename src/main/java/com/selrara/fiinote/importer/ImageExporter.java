/*
 * Turns image files into notes whose page holds one LinkShape that points at a copy of the image
 * in the note's attachment directory. exportImage and exportImages wrap SingleExportTask or
 * DirectoryExportTask in a ProgressTaskDialog. importImageFile is the shared worker. On the
 * LinkShape, colorIndex holds the image width, lineWidth its height, fillStyle its rotation and
 * points[2..3] its drawn box.
 */
package com.selrara.fiinote.importer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.IOException;

public final class ImageExporter {
	private static int countMatchingFiles(final File dir, final String[] allowedExt) {
		int count = 0;
		// File.list returns null for a non-directory or an I/O error, and the count is then 0.
		final String[] list = dir.list();
		if(list!=null)
			for(final String name : list)
				if(AppUtils.endsWithAny(name, allowedExt))
					++count;
		return count;
	}
	// Creates a new note in the given folder holding the image as a link; returns the note's storage or null
	static String importImageFile(final Context context, final File file, final NoteIndex noteIndex, final String folderName,
			final long createdTime, final int rotation, final boolean keepFormat, final String label) throws IOException {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Without keepFormat, only the image bounds are decoded. An undecodable file returns null
		// before anything is copied.
		if(!keepFormat)
		{
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			if(opts.outHeight<=0||opts.outWidth<=0)
				return null;
		}
		final String attachDir = noteIndex.getPrefix() + folderName;
		final String docId = NoteEntry.newId();
		// The copy is named by AppUtils.renameWithHash. It ends in .jpg unless keepFormat keeps
		// the source extension.
		final File savedFile = AppUtils.renameWithHash(file,
				NoteFile.buildAttachDirPath(attachDir, docId), keepFormat ? AppUtils.getExtension(file.getName()) : ".jpg", false);
		if(savedFile==null)
			return null;
		// With keepFormat, the size comes from a video thumbnail of the copy, falling back to
		// 400x225 when there is none.
		if(keepFormat)
		{
			final String savedPath = savedFile.getAbsolutePath();
			final String newExt = AppUtils.getExtension(savedFile.getName());
			final Bitmap frame = AppUtils.getVideoThumbnail(savedPath);
			if(frame==null)
			{
				opts.outWidth = 400;
				opts.outHeight = 225;
			}
			else
			{
				opts.outWidth = frame.getWidth();
				opts.outHeight = frame.getHeight();
				// a jpg copy of the frame is stored beside the file
				final String thumbPath = savedPath.substring(0, savedPath.length() - newExt.length());
				BitmapCache.saveBitmap(frame, new File(thumbPath + ".jpg"), null);
				frame.recycle();
			}
		}
		final Page docPage = new Page();
		final LinkShape lk = new LinkShape();
		lk.color = -8355712;
		lk.points = new float[4];
		lk.pointCount = 4;
		lk.target = (label == null) ? savedFile.getName() : (savedFile.getName() + "::" + label);
		lk.colorIndex = opts.outWidth;
		// A rotation of -1 means the saved file's EXIF rotation is read instead.
		lk.fillStyle = (rotation == -1) ? AppUtils.getExifRotation(savedFile.getAbsolutePath()) : rotation;
		lk.lineWidth = opts.outHeight;
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final float imgW;
		final float imgH;
		// Any rotation other than 0 or 180, such as 90, swaps width and height.
		if (lk.fillStyle != 0 && lk.fillStyle != 180) {
			imgW = opts.outHeight;
			imgH = opts.outWidth;
		} else {
			imgW = opts.outWidth;
			imgH = opts.outHeight;
		}
		// Fits the image to 61.8% of the screen on each axis and never enlarges it. For example, a
		// 2000x1000 image on a 1080x1920 screen gives scale 0.3337 and sy 1, so the box is
		// 667.44x333.72 plus 2*AppSettings.scale on each side.
		float scale = 0.618f * dm.widthPixels / imgW;
		if (scale > 1.0f || scale <= 0.0f) scale = 1.0f;
		float sy = 0.618f * dm.heightPixels / imgH;
		if (sy > 1.0f || sy <= 0.0f) sy = 1.0f;
		if (scale > sy) scale = sy;
		lk.points[2] = imgW * scale + 2.0f * (1.0f * AppSettings.scale);
		lk.points[3] = imgH * scale + 2.0f * (1.0f * AppSettings.scale);
		docPage.addElement(lk);
		final NoteFile nf = new NoteFile(attachDir, docId, null, docPage);
		nf.createdTime = createdTime;
		docPage.markDirty();
		// A failed save throws, and the calling task then reports failure.
		if (!nf.save(context, true, false, true)) {
			throw new IOException();
		}
		return nf.storage;
	}
	/**
	 * label is passed to SingleExportTask as the id of the note to add to, and
	 * preserveOriginalName as its keep-format flag.
	 */
	public static void exportImage(final Context context, final String sourceUri, final NoteIndex noteIndex, final int rotation, final String label, final boolean preserveOriginalName) {
		final File sourceFile = new File(sourceUri);
		final ProgressTaskDialog progressDialog = new ProgressTaskDialog(context, R.string.prompt_processing, -1, null);
		progressDialog.setListener(new SingleExportTask(noteIndex, label, context, sourceFile, rotation, preserveOriginalName));
		progressDialog.show();
	}
	public static void exportImages(final Context context, final String sourcePath, final NoteIndex noteIndex, final int rotation, final boolean preserveOriginalName, final String label) {
		// The same patterns are used for counting and for import, so the progress total matches
		// the number of files processed.
		final String[] allowedExt = { "*.jpg", "*.png", "*.gif", "*.bmp" };
		final File sourceDir = new File(sourcePath);
		int totalFiles;
		if(sourceDir.isDirectory())
		{
			totalFiles = countMatchingFiles(sourceDir, allowedExt);
			// An empty directory only shows a toast and closes a ShareIn host. No task is started.
			if(totalFiles==0)
			{
				Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
				if(context instanceof ShareIn)
					((ShareIn)context).finish();
				return;
			}
		}
		else
			totalFiles = -1;
		final ProgressTaskDialog progressDialog = new ProgressTaskDialog(context, R.string.prompt_processing, totalFiles, null);
		progressDialog.setListener(new DirectoryExportTask(sourceDir, context, noteIndex, sourcePath, allowedExt, rotation, preserveOriginalName, progressDialog, label));
		progressDialog.show();
	}
}
