package com.selrara.fiinote.notes;

import android.content.Context;

import com.selrara.fiinote.category.CategoryGroup;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lists category groups alongside note files, and reads and writes each entry as a version byte,
 * file name, color and tag.
 */
public class NoteItem implements Comparable
{
	@Override public int compareTo(Object another)
	{
		NoteItem item = (NoteItem) another;
		// Category groups sort after other items. Next, entries whose name is a note key sort
		// after those that are not. Ties are broken by file name.
		boolean n1 = this instanceof CategoryGroup, n2 = item instanceof CategoryGroup;
		if (n1 && !n2) return 1;
		if (n2 && !n1) return -1;
		n1 = fileExists();
		n2 = item.fileExists();
		if (n1) return n2 ? fileName.compareTo(item.fileName) : 1;
		if (n2) return -1;
		return fileName.compareTo(item.fileName);
	}
	public String fileName, tag;
	public transient int cacheIndex;
	public int color;
	protected NoteItem() {}
	public NoteItem(String fileName, int cacheIndex) { this.fileName = fileName; this.cacheIndex = cacheIndex;}
	public static NoteItem readFrom(InputStream is, byte[] buf) { try
	{
		// Only version byte 0 is accepted. cacheIndex is not stored and keeps 0.
		if (0 != is.read()) throw new Exception();
		NoteItem ni = new NoteItem ();
		ni.fileName = AppUtils.readShortString(is, buf);
		ni.color = AppUtils.readInt(is, buf);
		ni.tag = AppUtils.readString(is);
		return ni;
	}catch (Throwable e) { throw rethrow(e); } }
	public final String getDisplayName(Context c)
	{
		return fileName == null ? null : AppUtils.getFileName(NoteManager.folderName(c, fileName));
	}
	public final void writeTo(OutputStream os, byte[] buf) throws IOException
	{
		os.write(0);
		AppUtils.writeString(os, fileName, buf);
		AppUtils.writeInt(os, color, buf);
		AppUtils.writeShortString(os, tag);
	}
	/**
	 * A color of 0 means unset. The fallback depends on whether the name is a note key.
	 */
	public final int colorOr(int defaultCol) { int fallback = fileExists() ? -4539718 : defaultCol; return color != 0 ? color : fallback; }
	public boolean fileExists() { return fileName != null && NoteManager.isNoteKey(fileName); }

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
}
