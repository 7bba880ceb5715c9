/*
 * Loads and saves a notebook file: a format byte of 0, a locked flag, an int revision, an unsigned
 * short section count, and then each section. While the file constructor reads, every section
 * registers its names in nameIndex, which getPage then uses to look up a name. Read and write
 * errors are passed up unchanged, including checked ones.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.io.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class NoteBook
{
	transient HashMap nameIndex = new HashMap ();
	public Section[] sections;
	public boolean locked;
	public int revision;
	
	public NoteBook (File file)
	{
		try
		{
			BufferedInputStream is = new BufferedInputStream (new FileInputStream (file));
			byte[] buf = new byte[8];
			try
			{
				// Any format byte other than 0 is rejected.
				if (is.read() != 0) throw new Exception ();
				locked = 1 == is.read();
				revision = AppUtils.readInt(is, buf);
				int len = AppUtils.readUnsignedShort(is, buf);
				// A count of zero leaves sections null, so getFirstPage returns null.
				if (len > 0)
				{
					sections = new Section[len];
					for (int i=0; i < len; i++)
					{
						sections[i] = new Section ();
						sections[i].load(this, is, buf);
					}
				}
			}
			finally { try { is.close(); } catch (Exception e) {} }
		}
		catch (Throwable e) { throw rethrow(e); }
	}
	public NoteBook (Section[] sections, boolean locked, int revision) { this.sections = sections; this.locked = locked; this.revision = revision; }
	public final NoteHeader getFirstPage() { return sections == null ? null : sections[0].page; }
	public final NoteHeader getPage(String key) { return (NoteHeader) nameIndex.get(key); }
	
	public final void save (File file) throws IOException
	{
		BufferedOutputStream bos = new BufferedOutputStream (new FileOutputStream (file));
		byte[] buf = new byte[8];
		try
		{
			bos.write(0);
			bos.write(locked ? 1 : 0);
			AppUtils.writeInt(bos, revision, buf);
			// An empty array is written as count 0 and reads back as null.
			if (sections == null || sections.length == 0) AppUtils.writeShort(bos, 0, buf);
			else
			{
				AppUtils.writeShort(bos, sections.length, buf);
				for (Section s : sections) s.save(bos, buf);
			}
			bos.flush();
		}
		finally { try { bos.close(); } catch (Exception e) {} }
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
}
