/*
 * Orders file entries by name alphabetically, ignoring case, so folders and files are mixed in one
 * sorted list rather than grouped apart.
 */
package com.selrara.fiinote.file;

import java.util.Comparator;

final class EntryNameComparator implements Comparator<FileEntry>
{
 	final FileDialog dialog;

 	EntryNameComparator(FileDialog dialog)
 	{
 		super();
 		this.dialog = dialog;
 	}

 	@Override
    public final int compare(FileEntry obj1, FileEntry obj2)
    {
       FileEntry e1 = (FileEntry) obj1, e2 = (FileEntry) obj2;
          return e1.name.compareToIgnoreCase(e2.name);
    }

}
