/*
 * Plain holder for one load result, carried from the worker thread to the handler.
 */
package com.selrara.fiinote.fileops.cache;

import com.selrara.fiinote.fileops.NoteFile;

final class LoadMessage
{

	NoteFile page;
	int id;
	int position;
	String title;
	int count;
	boolean loaded;

	LoadMessage()
	{
	}

}
