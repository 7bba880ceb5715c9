/*
 * Process-wide page cache with three slots and one worker thread started when the instance is
 * created. enqueue replaces the pending request and wakes the worker, which calls loadPage.
 * loadPage returns a cached page when the slot's file, folder and up-to-date check all match;
 * otherwise it loads the page and stores it in a slot that holds neither neighbour. The slots
 * array's monitor guards the slots, and lock guards the hand-off of current and next.
 */
package com.selrara.fiinote.fileops.cache;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.fileops.NoteFile;

import java.io.File;
import java.util.Iterator;

public final class PageCache
{

	final Object lock = new Object();
	private final NoteFile slots[];
	private final Thread worker = new CacheWorker(this);
	LoadRequest current;
	LoadRequest next;
	private int counter;
	private String lastPath;
	private static PageCache instance;

	/**
	 * Creating the instance also starts the worker thread, so the first call begins background
	 * loading.
	 */
	public static PageCache getInstance()
	{
		if(instance == null)
			instance = new PageCache();
		return instance;
	}

	private PageCache()
	{
		slots = new NoteFile[3];
		worker.start();
	}

	/**
	 * Called from the worker thread. Returns the page for fileName, or null if loading fails or
	 * the current request was cancelled before any file was read.
	 */
	final NoteFile loadPage(String folder, String fileName, String category, String prevFile, String nextFile, boolean cached)
	{
		int target;
		synchronized(slots)
		{
			for(int j = 0; j < slots.length; j++)
			{
				// A slot holding the same file but a different folder or stale content is cleared,
				// so it can neither be returned nor be held twice.
				if(slots[j] != null && slots[j].storage.equals(fileName))
				{
					if(slots[j].noteId.equals(folder) && slots[j].isUpToDate())
						return slots[j];
					slots[j] = null;
				}
			}
			// reuse an empty slot or one that holds neither neighbour page
			target = 0;
			// For example, slots holding [prev, X, next] give target 1. If every slot holds a
			// neighbour, target stays 0 and slot 0 is overwritten.
			for(int j = 0; j < slots.length; j++)
			{
				if(slots[j] == null)
				{
					target = j;
					break;
				}
				if(slots[j].storage.equals(prevFile) || slots[j].storage.equals(nextFile))
					continue;
				target = j;
				break;
			}

			if(!current.active)
				return null;
			// lastPath marks the file being loaded, so an enqueue for the same path does not
			// cancel it; each exit below clears it again.
			lastPath = fileName;
		}

		NoteFile page = new NoteFile(folder, fileName, category, null);
		if(!page.load(current, cached))
		{
			lastPath = null;
			return null;
		}
		// A page whose file does not exist on disk is returned but not stored in a slot.
		if(!new File(page.getFilePath()).exists())
		{
			lastPath = null;
			return page;
		}
		synchronized(slots)
		{
			slots[target] = page;
		}
		lastPath = null;
		return page;
	}

	/**
	 * Frees cached pages' text layouts first. A request for a path other than the one being loaded
	 * cancels the current request, while the same path lets the running load finish. In both cases
	 * next is replaced and the counter is raised, so only the newest request passes the handler's
	 * id check.
	 */
	public void enqueue(int styleId, String path, String folder, int width, long timestamp, boolean cached, String category, int offset, String text, int length, boolean flag, LoadCallback callback, long createdAt)
	{
		synchronized(lock)
		{
			compactSlots();
			if(!path.equals(lastPath))
				synchronized(lock)
				{
					if(current != null)
						current.active = false;
					if(next != null)
						next = null;
				}
			// The counter value becomes the request id, and getRequestCount reads it back.
			int n = ++counter;
			next = new LoadRequest(n, styleId, path, folder, width, timestamp, cached, category, offset, text, length, flag, callback, createdAt);
			lock.notify();
		}
	}

	/**
	 * Clears every slot that holds this file, so the next request for it loads from disk.
	 */
	public void evictPage(String path)
	{
		synchronized(slots)
		{
			for(int k = 0; k < slots.length; k++)
				if(slots[k] != null && slots[k].storage.equals(path))
					slots[k] = null;
		}
	}

	public int getRequestCount()
	{
		return counter;
	}

	public void clearSlots()
	{
		synchronized(slots)
		{
			for(int k = 0; k < slots.length; k++)
				slots[k] = null;
		}
	}

	/**
	 * Frees text layout data of cached pages: it compacts the page text and clears the layouts of
	 * text boxes and shape text, looking one level into groups.
	 */
	public void compactSlots()
	{
		synchronized(slots)
		{
			for(int k = 0; k < slots.length; k++)
			{
				if(slots[k] == null)
					continue;
				NoteFile page = slots[k];
				if(page.text != null)
					page.text.compact();
				for(Element shape = (Element)page.document.head; shape != null; shape = (Element)shape.next)
					if(shape instanceof TextBox2)
						((TextBox2)shape).clearLayout();
					else
					if(shape instanceof PolyShape && ((PolyShape)shape).text != null)
						((PolyShape)shape).text.clearLayout();
					else
					if(shape instanceof GroupElement)
						for(Iterator iterator = ((GroupElement)shape).children.iterator(); iterator.hasNext();)
						{
							Element child = (Element)iterator.next();
							if(child instanceof TextBox2)
								((TextBox2)child).clearLayout();
							else
							if(child instanceof PolyShape && ((PolyShape)child).text != null)
								((PolyShape)child).text.clearLayout();
						}
			}
		}
	}
}
