/*
 * Click handler for a dialog list: on any choice it passes the stored context, category bar, note
 * index, source path, one file name and the extras to NoteManager.startMoveFolder.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryBar;

final class DialogItemClickListener implements DialogInterface.OnClickListener{
	
	final MoveClickListener clickListener;
	
	private final CategoryBar filesCategory;
	private final String path;
	private final String[] fileNames, extras;
	private final int startIndex;
	private final Context context;
	private final NoteIndex fileIndex;
	
	DialogItemClickListener(MoveClickListener clickListener, Context ctx, CategoryBar filesCategory, NoteIndex fileIndex, String path, String[] fileNames, int startIndex, String[] extras)
	{
		this.clickListener = clickListener;
		this.context = ctx;
		this.filesCategory = filesCategory;
		this.fileIndex = fileIndex;
		this.path = path;
		this.fileNames = fileNames;
		this.startIndex = startIndex;
		this.extras = extras;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The clicked position in which is not read, so every item acts alike; the name used is
		// always fileNames[startIndex], so that index must be within the array.
		NoteManager.startMoveFolder(context, filesCategory, fileIndex, path, fileNames[startIndex], extras);	
	}
}
