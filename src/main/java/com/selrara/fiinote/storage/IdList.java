/*
 * Growable list of long ids with an explicit count. Slots past count in ids are unused. It is
 * serialized as a 2-byte count followed by each id via AppUtils.writeLong, and read back the same
 * way.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.io.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IdList {
	public int count;
	public long[] ids;
	
	public IdList() { }
	
	public IdList(final long id) {
		add(id);
	}
	
	public static Long firstIdOrNull(final IdList list) {
		return (list == null || list.count == 0) ? null : list.ids[0];
	}

	/**
	 * Replaces the contents from the stream. When the stored count is zero, only count is reset
	 * and the old array is kept. The buffer is used for the count and for each long.
	 */
	public final IdList read(final InputStream in, final byte[] buffer) throws IOException {
		// If the two count bytes don't both arrive in one read, an IOException is thrown.
		if (2 != in.read(buffer, 0, 2))
			throw new IOException();
		
		int count;
		if ((count = AppUtils.readShort(buffer, 0)) != 0) {
			final long[] ids = new long[count];
			for (int i = 0; i < count; i++) {
				ids[i] = AppUtils.readLong(in, buffer);
			}
			
			this.ids = ids;
			this.count = count;
		} else
			this.count = 0;
		
		return this;
	}
	
	public final void write(final OutputStream out, final byte[] cBuffer) throws IOException {
		AppUtils.putShort(cBuffer, 0, (short) count);
		out.write(cBuffer, 0, 2);
		
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				AppUtils.writeLong(out, ids[i], cBuffer);
			}
		}
	}

	public final boolean contains(final long id) {
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				if (ids[i] == id)
					return true;
			}
		}
		
		return false;
	}
	
	public final boolean add(final long id) {
		if (count == 0) {
			ids = new long[] { id };
			count = 1;
		} else {
			// Only a repeat of the last id is rejected: adding 5, 5 keeps one entry, but 5, 6, 5
			// keeps three.
			if (id == ids[count - 1]) { // same as the last id
				return false;
			}
			
			// When full, the array grows by three slots, copying the used part.
			if (count == ids.length) {
				final long[] ids = new long[count + 3];
				System.arraycopy(this.ids, 0, ids, 0, count);
				this.ids = ids;
			}
			
			ids[count++] = id;
		}
		
		return true;
	}
}
