/*
 * Writes the captured bitmap to a JPEG file in external storage and then imports it into the
 * notes. runInBackground, driven by ProgressTaskDialog, compresses and recycles the bitmap and
 * returns the File, or null on failure. onResult routes the file by context type: a FiiNote
 * imports it with its EXIF rotation, and a BrowserActivity exports it into the notes list.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.importer.ImageExporter;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class WebCaptureSaveJob implements BackgroundTask {
	
	final WebCaptureClickListener capture;
	
	private final CachedBitmap bitmapHolder;
	
	private final Context context;

	private final String title;

	WebCaptureSaveJob(final WebCaptureClickListener c, CachedBitmap mapCache, Context context, String title) {
		capture = c;
		bitmapHolder = mapCache;
		this.context = context;
		this.title = title;
	}
	
	private final File saveToFile() {
		File f;
		OutputStream os = null;
		try {
			// The file name is fixed, so each capture overwrites the previous one.
			f = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
			os = new FileOutputStream(f);
			// Quality 100 is the highest JPEG quality setting.
			bitmapHolder.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (final Throwable t) {
			if(os != null) {
				try { os.close(); } catch (IOException e) {}
			}
			// Recycles the bitmap on both paths, so it cannot be drawn or compressed again after
			// this call.
			bitmapHolder.bitmap.recycle();
			return null;
		}
		
		try { os.close(); } catch (IOException e) {}
		bitmapHolder.bitmap.recycle();
		return f;
	}

	@Override
	public final Object runInBackground() {
		return saveToFile();
	}

	@Override
	public final void onResult(Object res) {
		File f = (File)res;
		
		// A null result means the file could not be written.
		if(f == null) {
			Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
			return;
		}
		
		// A context of any other type gets no import and no message.
		if(context instanceof FiiNote) {
			((FiiNote)context).menuHandler.importFileWithOptions(f, -1, AppUtils.getExifRotation(f.getAbsolutePath()), 44, title);
		} else if(context instanceof BrowserActivity) {
			ImageExporter.exportImages(context, f.getAbsolutePath(), NoteManager.getNotes(), -1, false, title);
		}
	}
}
