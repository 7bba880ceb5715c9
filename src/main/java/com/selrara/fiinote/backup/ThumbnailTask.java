package com.selrara.fiinote.backup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;

/**
 * Regenerates a thumbnail.jpg for every readable, unencrypted note after a setup restore, then
 * opens the first note. The editor's cache bitmap is the drawing surface, and the note list is
 * walked under NoteManager.lock.
 */
final class ThumbnailTask implements BackgroundTask 
{
 	ThumbnailTask(RestoreTask restoreTask, Activity activity) 
 	{
 		this.restoreTask=restoreTask;
 	  this.activity = activity;
  }

	private Boolean createThumbnails() 
	{
	 		// The editor's cache bitmap is reused and overwritten for each note, so the editor's
	 		// cached image is not kept.
	 		Bitmap tmpBitmap = ((FiiNote)activity).editor.cacheBitmap;
			synchronized(NoteManager.lock)
			{
			  NoteEntry ne = (NoteEntry)NoteManager.getNotes().noteList.head;
			  while(ne!=null)
			  {
			   	NoteFile note = NoteFile.openNote(ne, -1, false, false);
			   	// Notes that fail to open or are encrypted get no new thumbnail.
			   	if(note!=null && !note.encrypted)
			   	{
		   		// OR-ing in 0xFF000000 makes the colour opaque, so 0x336699 becomes 0xFF336699.
		   		// The bitmap is filled with it, and the text brush is set to the same colour.
		   		int textColor = 0xFF000000 | note.resolveTextColor();
		  		tmpBitmap.eraseColor(textColor);
		   		Canvas temp = new Canvas(tmpBitmap);
		   		BrushRegistry.DEFAULT.textStyleBrush.strokePaint3.setColor(textColor);
		   		PageImageExporter.drawPreview(activity, note, temp, false);
		   		BitmapCache.saveBitmap(tmpBitmap, new File(note.getStorageDir()+"thumbnail.jpg"), null);
			   	}
			   	ne=(NoteEntry) ne.next;
			  }
			}
			return true;
	}

	@Override
	public Object runInBackground() 
	{
	  return createThumbnails();
  }

	@Override
	public void onResult(Object result) 
	{
 		// With an empty note list nothing is opened and no notices are shown.
 		NoteEntry ne = (NoteEntry)NoteManager.getNotes().noteList.head;
 		if(ne!=null)
 		{
	   AppSettings.currentHint=null;
		((FiiNote)activity).readPage(ne, 0, 0L, -1, null, -1, false, true);
		
		((FiiNote)activity).showDpiNotice();
  	AppSettings.checkTrial((FiiNote)activity);
 		}
	}

	private final Activity activity;
	final RestoreTask restoreTask;
  }
