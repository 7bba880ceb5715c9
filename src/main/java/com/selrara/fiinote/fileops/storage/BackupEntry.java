package com.selrara.fiinote.fileops.storage;

import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.storage.BackupFile;

import java.util.LinkedList;

/**
 * A shared note read from the server: its title, modification time, the note built from it and
 * the attachments still to fetch.
 */
public final class BackupEntry
{
	public String title;
	public long modified;
	public NoteFile note;
	public final LinkedList<BackupFile> items = new LinkedList<BackupFile>();
}
