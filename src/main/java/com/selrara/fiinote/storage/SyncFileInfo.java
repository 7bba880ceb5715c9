package com.selrara.fiinote.storage;

import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.StringList;
import com.selrara.fiinote.notes.NoteEntry;

import java.util.HashMap;

/**
 * One note's sync record: read from the server's list (lp.jsp) and note download (dp.jsp), or
 * taken from a local index entry. keyHi and keyLo identify the note's text and attachment
 * versions; a RecordList in SyncState keeps them for the last synced version.
 */
public final class SyncFileInfo {
	public String noteId;
	public String folder;
	public String title;
	public long createdTime;
	/** Sort index of the note in its list. */
	public int mode;
	public long syncTime, textTime, attachTime, serverTime, timestamp;
	public long keyHi, keyLo;
	public boolean deleted, flagged, complete, inSecondary, localOnly, attachmentsSynced;
	// spans of the text: highlight, links, formatting
	public boolean textMarked, textPinned, textLocked;
	public boolean draftMarked, draftPinned;
	/** Attachment file names. */
	public String[] fileNames;
	/** Attachment file name -> the server's download key. */
	public HashMap<String, String> downloadKeys = new HashMap<String, String>();
	/** The note's tags. */
	public StringList metadata = new StringList();

	public SyncFileInfo(String noteId) {
		this.noteId = noteId;
	}

	public SyncFileInfo(NoteEntry entry, boolean inSecondary) {
		noteId = entry.fileName;
		folder = entry.folder;
		title = entry.title;
		createdTime = entry.sortTime;
		mode = entry.sortIndex;
		syncTime = entry.syncTime;
		textTime = keyHi = entry.localRevision;
		attachTime = keyLo = entry.remoteRevision;
		flagged = entry.isFlagged;
		textMarked = entry.hasDoneTodos;
		textPinned = entry.hasLinks;
		textLocked = entry.hasOpenTodos;
		metadata = entry.tags;
		deleted = entry.isDeletedRemotely();
		this.inSecondary = inSecondary || entry.folder != null && NoteManager.isArchiveFolder(entry.folder);
	}
}
