/*
 * Connects the cache worker thread to the controller's handler. Each callback packs the page and
 * the request's id, offset, text, length and flag into a LoadMessage, then posts it. Failure is
 * posted with what 1 and success with what 0, and the elapsed milliseconds go in arg1.
 */
package com.selrara.fiinote.fileops.cache;

import android.os.Message;

import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.notes.NoteEntry;

final class LoadListener
	implements LoadCallback
{

	final PageLoadController owner;
	private final NoteEntry item;

	LoadListener(PageLoadController pageloadcontroller, NoteEntry noteentry)
	{
		super();
		owner = pageloadcontroller;
		item = noteentry;
	}

	@Override
	public final void onFailed(LoadRequest loadrequest, int i)
	{
		LoadMessage message = new LoadMessage();
		// On failure a new NoteFile is built from the entry's folder, file name and category, so
		// the handler still has a page to pass to showPage.
		message.page = new NoteFile(item.folder, item.fileName, item.category, null);
		message.id = loadrequest.id;
		message.position = loadrequest.offset;
		message.title = loadrequest.text;
		message.count = loadrequest.length;
		message.loaded = loadrequest.flag;
		owner.handler.sendMessage(Message.obtain(owner.handler, 1, i, 0, message));
	}

	@Override
	public final void onLoaded(LoadRequest loadrequest, NoteFile notefile, int i)
	{
		LoadMessage message = new LoadMessage();
		message.page = notefile;
		message.id = loadrequest.id;
		message.position = loadrequest.offset;
		message.title = loadrequest.text;
		message.count = loadrequest.length;
		message.loaded = loadrequest.flag;
		owner.handler.sendMessage(Message.obtain(owner.handler, 0, i, 0, message));
	}
}
