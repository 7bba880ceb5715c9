/*
 * Reads and writes one notebook section. A section is a list of names that all share one page,
 * stored as its directory name plus a length-prefixed byte block.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.io.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Section
{
	String[] names;
	NoteHeader page;
	Section () {}
	public Section (NoteHeader page, String[] names) { this.page = page; this.names = names; }
	public final void load (NoteBook nb, InputStream is, byte[] buf) { try {
		if (is.read() != 0) throw new Exception();
		// The order is: version 0, then the name count and names, the directory name, the data
		// length, and the data.
		names = new String [AppUtils.readInt(is, buf)];
		for (int i = 0; i < names.length; i++) names[i] = AppUtils.readString(is);
		String dirName = AppUtils.readString(is);
		byte[] data = new byte [AppUtils.readInt(is, buf)];
		// Reads must fill the whole buffer. Reaching the end of the stream first is treated as corrupt data.
		int off = 0, n;
		while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) off += n;
		if (off != data.length) throw new Exception();
		page = new NoteHeader(dirName, data);
		page.isStarred = false;
		// Every name maps to this page. If two sections share a name, the section loaded later
		// replaces the earlier one in nameIndex.
		for (int i = 0; i < names.length; i++) nb.nameIndex.put(names[i], page);
	}catch (Throwable e) { throw rethrow(e); } }
	public final void save (OutputStream os, byte[] buf) throws IOException
	{
		os.write(0);
		AppUtils.writeInt(os, names.length, buf);
		for (String name : names) AppUtils.writeShortString(os, name);
		AppUtils.writeShortString(os, page.dirName);
		// The byte block is written with its length first, so load can size its buffer before
		// reading.
		byte[] data = page.toBytes();
		AppUtils.writeInt(os, data.length, buf);
		os.write(data);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
}
