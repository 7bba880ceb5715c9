/*
 * Runs as a background thread that serves PageCache's single pending request. It waits on the
 * shared lock until enqueue sets next, moves next into current, loads the page through loadPage
 * and reports to the request's callback with the elapsed milliseconds. After a successful load it
 * lays out equation spans ahead of time, then loads the previous and next pages of the series into
 * the cache. The request's active flag is rechecked between steps, so a newer request that clears
 * it stops further callbacks and preloading.
 */
package com.selrara.fiinote.fileops.cache;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.text.EquationSpan;
import com.selrara.fiinote.text.TextStyleState;

import android.text.style.ReplacementSpan;

final class CacheWorker extends Thread
{

	final PageCache owner;

	CacheWorker(PageCache pagecache)
	{
		super();
		owner = pagecache;
	}

	@Override
	public final void run()
	{
		requests:
		while(true)
		{
			synchronized(owner.lock)
			{
				// Next is taken and cleared under the lock, so each request is picked up once.
				// Later enqueues overwrite next before it is taken, so only the newest waiting
				// request runs.
				if(owner.next != null)
				{
					owner.current = owner.next;
					owner.next = null;
				} else
				{
					try
					{
						// Any exception from wait is swallowed, and the loop checks next again.
						owner.lock.wait();
					}
					catch(Exception exception) { }
					continue;
				}
			}
			try
			{
				// The neighbour lookup uses the app's current path with stripFolder applied,
				// together with the request's file path.
				String currentPath = NoteManager.stripFolder(AppSettings.currentPath);
				NoteIndex noteStore = NoteManager.findStore(owner.current.title);
				// The neighbours' file names are used both to preload them and to keep their slots
				// from being reused in loadPage.
				NoteEntry nextEntry = noteStore.findNextInSeries(currentPath, owner.current.path);
				String nextPath = null;
				String nextFolder = null;
				String nextCategory = null;
				if(nextEntry != null)
				{
					nextPath = nextEntry.fileName;
					nextFolder = nextEntry.folder;
					nextCategory = nextEntry.category;
				}
				NoteEntry prevEntry = noteStore.findPrevInSeries(currentPath, owner.current.path);
				String prevPath = null;
				String prevFolder = null;
				String prevCategory = null;
				if(prevEntry != null)
				{
					prevPath = prevEntry.fileName;
					prevFolder = prevEntry.folder;
					prevCategory = prevEntry.category;
				}
				NoteFile page = owner.loadPage(owner.current.title, owner.current.path, owner.current.tag, prevPath, nextPath, owner.current.cached);
				if(owner.current.active)
				{
					if(page == null)
					{
						// The elapsed time is capped at Integer.MAX_VALUE to fit the callback's
						// int argument.
						long delta = System.currentTimeMillis() - owner.current.startTime;
						owner.current.callback.onFailed(owner.current, delta > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)delta);
					} else
					if(owner.current.active)
					{
						// For a cached request, the page's created time is set to the request's
						// timestamp.
						if(owner.current.cached)
							page.createdTime = owner.current.timestamp;
						// The request width, which the controller fills from the entry's scroll
						// position, is stored as the page's titleStyle.
						page.titleStyle = owner.current.width;
						HandwriteCache.getInstance().setZoom(null, page.calcZoomPercent(owner.current.mode));
						if(!owner.current.active)
							continue;
						if(page.text != null && page.text.length() > 0)
						{
							float scale = page.getScale(owner.current.mode);
							ReplacementSpan spans[] = page.text.getSpans(0, page.text.length(), ReplacementSpan.class);
							// Every equation is placed against the first equation's state as base.
							// Layout stops at the 101st equation, or at the first place call that
							// returns false.
							int count = 0;
							TextStyleState base = null;
							// lay out at most 100 equations ahead of time
							for(ReplacementSpan span : spans)
							{
								// If a newer request has made this one inactive, the worker drops
								// it entirely and goes back to waiting.
								if(!owner.current.active)
									continue requests;
								if(span instanceof EquationSpan)
								{
									if(base == null)
										base = ((EquationSpan)span).state;
									count++;
									if(count > 100)
										break;
									((EquationSpan)span).state.scale = scale;
									if(!HandwriteCache.getInstance(0).place(((EquationSpan)span).state, page.isDarkMode(), base))
										break;
								}
							}

						}
						long delta = System.currentTimeMillis() - owner.current.startTime;
						// The callback fires before neighbour preloading, so showing the page does
						// not wait on the neighbours.
						owner.current.callback.onLoaded(owner.current, page, delta > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)delta);
						if(prevPath != null)
						{
							// The current page and the other neighbour are passed as the pages to
							// keep, so the slot this neighbour takes does not evict either of
							// them.
							owner.loadPage(prevFolder, prevPath, prevCategory, owner.current.path, nextPath, false);
							if(!owner.current.active)
								continue;
						}
						if(nextPath != null)
							owner.loadPage(nextFolder, nextPath, nextCategory, owner.current.path, prevPath, false);
					}
				}
			}
			catch(Throwable throwable)
			{
				// Any failure is printed and the loop carries on with the next request, so the
				// thread keeps running.
				throwable.printStackTrace();
			}
		}
	}
}
