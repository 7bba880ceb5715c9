/*
 * Imports a photo into the note's attachment folder as a new JPEG with a fresh id, on a background
 * thread. The source is the camera's temporary file or, failing that, the data of the returned
 * intent. With requestCode -1 the image is inserted into the page during the background step, and
 * onResult then refreshes the page. With any other code the file is only saved, and onResult
 * passes it to importFileWithOptions. A failed import with request code 50 in the compact editor
 * aborts editing.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.CompactFiiNote;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class CapturePhotoTask implements BackgroundTask
{
	final SelectionHandler handler;
	private final boolean fromCamera;
	private final Intent data;
	private final int requestCode;
	private final LinkShape target;
	private final String label;
	File photoFile;
	private final int insertMode;

	CapturePhotoTask( SelectionHandler selectionHandler, boolean fromCamera, Intent data, int requestCode,
			LinkShape target, int insertMode )
	{
		handler = selectionHandler;
		this.fromCamera = fromCamera;
		this.data = data;
		this.requestCode = requestCode;
		this.target = target;
		this.label = null;
		this.insertMode = insertMode;
	}

	private Boolean importPhoto()
	{
		File dest = new File( AppSettings.currentHint.getAttachDir() );
		dest.mkdirs();
		String imageFile = new StringBuilder().append( NoteEntry.newId() )
				.append( ".jpg" ).toString();
		photoFile = new File( dest, imageFile );
		int rotation = 0;
		CachedBitmap cb = null;
		// Decoding, renaming and insertion all run while holding the BitmapCache lock, so they are
		// serialised with other code that locks the same cache.
		synchronized ( BitmapCache.instance )
		{
			if ( fromCamera )
			{
				File sdcard = new File( Environment.getExternalStorageDirectory(),
						"fiinote_temp.jpg" );
				if ( sdcard.exists() )
				{
					// Rotation is read before the rename, because after a successful rename the
					// temporary path no longer exists.
					rotation = AppUtils.getImageRotation( handler.note, sdcard.getAbsolutePath() );
					if ( photoFile.exists() )
						photoFile.delete();
					sdcard.renameTo( photoFile );
					cb = BitmapCache.instance.load( photoFile, handler.note.selectionEnd, handler.note.scrollPosition );
					if ( cb == null )
						photoFile.delete();
				}
			}
			// This branch runs when the camera file is absent or fails to load, and also for every
			// non-camera import; rotation stays 0 on this path.
			if ( cb == null )
			{
				cb = BitmapCache.instance.decodeIntent( handler.note, data, photoFile.getAbsolutePath(), photoFile.getName() );
				if ( cb == null )
					return false;
			}
			// Any request code other than -1 stops after saving the file and leaves the rest to
			// onResult.
			if ( requestCode != -1 )
				return true;
			com.selrara.fiinote.editor.core.SelectionHandler.insertImage( handler, cb.bitmap, imageFile, cb.scale, rotation, target, false, label );
		}
		return true;
	}

	@Override
	public final Object runInBackground()
	{
		return importPhoto();
	}

	@Override
	public final void onResult( Object result )
	{
		Boolean bResult = (Boolean) result;
		if ( bResult != null && bResult.booleanValue() )
		{
			if ( requestCode != -1 )
				handler.note.menuHandler.importFileWithOptions( photoFile, insertMode, AppUtils.getImageRotation( handler.note,
						photoFile.getAbsolutePath() ), requestCode, null );
			else
			{
				handler.editor.pageView.refreshBitmap();
				// Only an insertion with no target link shape selects the new item, or enters mode
				// 4, and shows the hint.
				if ( target == null )
				{
					if ( handler.note.activeTarget == 4 )
					{
						handler.selectLastItem();
						handler.editor.invalidate();
					}
					else
					{
						handler.note.onModeChanged( 4, true );
					}
					Toast.makeText( handler.note, R.string.insert_pic_hint,
							Toast.LENGTH_LONG ).show();
				}
			}
		}
		else
		{
			if ( handler.note instanceof CompactFiiNote && requestCode == 50 )
			{
				( (CompactFiiNote) handler.note ).abortEditing();
			}
		}
	}
}
