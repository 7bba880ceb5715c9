/*
 * Opens a page in the editor. dispatchLoad records the current page, clears the bitmap cache and
 * queues a load on PageCache, with a LoadListener that posts results to this controller's
 * CacheHandler. The handler is created in the constructor with no explicit looper, so it uses the
 * constructing thread's looper and results reach the editor on that thread.
 */
package com.selrara.fiinote.fileops.cache;

import android.content.pm.PackageManager;
import android.os.Handler;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;

import java.util.Arrays;

public final class PageLoadController
{

	FiiNote editor;
	public Handler handler;

	public PageLoadController(FiiNote fiinote)
	{
		handler = new CacheHandler(this);
		editor = fiinote;
	}

	public final void dispatchLoad(int styleId, NoteEntry noteentry, long startTime, int position, String text, int length, boolean loaded)
	{
		AppSettings.setCurrentPage(noteentry.fileName);
		// occasionally verify the app's signing certificate
		if(noteentry.isMissingFile() && noteentry.sortTime > 1385883485511L && noteentry.sortTime % 2L == 0L)
		{
			try
			{
				// Flag 64 requests signatures. If the first signature differs from the stored
				// certificate bytes, or the package is not found, AppSettings.instance is set to
				// null.
				if(!Arrays.equals(editor.getPackageManager().getPackageInfo("com.selrara.fiinote", 64).signatures[0].toByteArray(), AppSettings.signingCertificate))
					AppSettings.instance = null;
			}
			catch(PackageManager.NameNotFoundException nameNotFoundException)
			{
				AppSettings.instance = null;
			}
		}
		BitmapCache.instance.clear();
		// Entry fields map to request arguments: scroll position goes in as width, sort time as
		// timestamp, and a lastModified of 0 sets cached.
		PageCache.getInstance().enqueue(styleId, noteentry.fileName, noteentry.folder, noteentry.scrollPosition, noteentry.sortTime, noteentry.lastModified == 0L, noteentry.category, position, text, length, loaded, new LoadListener(this, noteentry), startTime);
	}
}
