/*
 * Holds a cached note together with its title, modification time and an untyped list of items; it
 * has no behavior of its own.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.fileops.NoteFile;

import java.util.LinkedList;

public final class NoteCacheEntry {
	public NoteFile note;
	
	public String title;
    public long modified;

    public LinkedList items = new LinkedList();
}
