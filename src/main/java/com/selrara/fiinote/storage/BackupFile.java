package com.selrara.fiinote.storage;

/**
 * An attachment of a shared note on the server: the id it is downloaded by and its file name.
 */
public final class BackupFile
{
	public String backupId;
	public String fileName;
}
