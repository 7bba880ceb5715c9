/*
 * Decodes an image from an open stream into a new JPEG in the note's attachment folder and inserts
 * it into the page, on a background thread. On success onResult refreshes the page, selects the
 * new item when already in mode 4 or switches to mode 4 otherwise, and shows a hint. The finally
 * block closes the stream whether decoding succeeds, returns null or throws.
 */
package com.selrara.fiinote.editor.core;

import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;
import java.io.FileInputStream;

final class ImageInsertTask2 implements BackgroundTask
{

	final SelectionHandler handler;
	private final FileInputStream fis;

	ImageInsertTask2( SelectionHandler selectionHandler, FileInputStream input )
	{
		handler = selectionHandler;
		fis = input;
	}

	private Boolean saveImage()
	{
		File dest = new File( AppSettings.currentHint.getAttachDir() );
		dest.mkdirs();
		String imageFile = new StringBuilder().append( NoteEntry.newId() ).append( ".jpg" )
				.toString();
		File outputFile = new File( dest, imageFile );
		// An exception during decoding or insertion makes the result false. A null decode returns
		// false directly. Both cases skip the refresh in onResult.
		boolean filterComplete = true;
		try
		{
			synchronized ( BitmapCache.instance )
			{
				CachedBitmap cb = BitmapCache.instance.decodeStream( fis, outputFile.getAbsolutePath(),
						outputFile.getName() );
				if ( cb == null )
					return false;
				com.selrara.fiinote.editor.core.SelectionHandler.insertImage( handler, cb.bitmap, imageFile, cb.scale, 0, null, false, null );
			}
		}
		catch ( Exception e )
		{
			filterComplete = false;
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch ( Exception e )
			{
			}
		}
		return filterComplete;
	}

	@Override
	public final Object runInBackground()
	{
		return saveImage();
	}

	@Override
	public final void onResult( Object result )
	{
		Boolean bResult = (Boolean) result;
		if ( bResult != null && bResult.booleanValue() )
		{
			handler.editor.pageView.refreshBitmap();
			if ( handler.note.activeTarget == 4 )
			{
				handler.selectLastItem();
				handler.editor.invalidate();
			}
			else
			{
				handler.note.onModeChanged( 4, true );
			}
			Toast.makeText( handler.note, R.string.insert_pic_hint, Toast.LENGTH_LONG )
					.show();
		}
	}
}
