package com.selrara.fiinote.storage;

import com.selrara.fiinote.notes.NoteHeader;

/**
 * One template's sync record: the template header's fields (see NoteHeader), keyed by dirName,
 * with timeStamp as its version, plus the server list's time and the upload state.
 */
public final class SyncItemInfo {
	public int position;
	public boolean isStarred;
	public boolean isItalic;
	public int alignment;
	public int fontSize;
	public int lineSpacing;
	public boolean locked;
	public int cursorPos;
	public int pageWidth;
	public int indent;
	public int style;
	public String dirName;
	public String noteName;
	public String nameText;
	public String subtitle;
	public int fileSize;
	public int priority;
	public int scrollX;
	public int tabIndex;
	public long timeStamp;

	/** Time of the server list entry. */
	public long timestamp;
	public long revision;
	public boolean deleted;
	/** The template's note content still has to be uploaded. */
	public boolean dirty;
	public boolean local;

	public SyncItemInfo(String dirName) {
		this.dirName = dirName;
	}

	public SyncItemInfo(NoteHeader header) {
		position = header.position;
		isStarred = header.isStarred;
		isItalic = header.isItalic;
		alignment = header.alignment;
		fontSize = header.fontSize;
		lineSpacing = header.lineSpacing;
		locked = header.locked;
		cursorPos = header.cursorPos;
		pageWidth = header.pageWidth;
		indent = header.indent;
		style = header.style;
		dirName = header.dirName;
		noteName = header.noteName;
		nameText = header.nameText;
		subtitle = header.subtitle;
		fileSize = header.fileSize;
		priority = header.priority;
		scrollX = header.scrollX;
		tabIndex = header.tabIndex;
		timeStamp = header.timeStamp;
		dirty = header.isStarred;
	}
}
