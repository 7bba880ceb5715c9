package com.selrara.fiinote.storage;

import com.selrara.fiinote.io.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serialized as a 2-byte count followed by three longs per record: syncTime, keyHi, keyLo. Entries
 * past count are unused.
 */
public final class RecordList
{	
	/**
	 * Number of used slots in records; slots from count onward are ignored, including by write.
	 */
	public int count;
	public CategoryRules[] records;
	
	public RecordList() { }
	
	public RecordList(final CategoryRules record) {
		add(record);
	}
	
	public static CategoryRules firstRecord(final RecordList list) {
		return (list == null || list.count == 0) ? null : list.records[0];
	}

	/**
	 * Rebuilds records from the stream, three longs per record. A zero count leaves the old array
	 * in place.
	 */
	public final RecordList read(final InputStream in, final byte[] buffer) throws IOException {
		if (2 != in.read(buffer, 0, 2))
			throw new IOException();
		
		int count;
		if ((count = AppUtils.readShort(buffer, 0)) != 0) {
			final CategoryRules[] items = new CategoryRules[count];
			for (int i = 0; i < count; i++) {
				CategoryRules temp = new CategoryRules();
				
				temp.syncTime = AppUtils.readLong(in, buffer);
				temp.keyHi = AppUtils.readLong(in, buffer);
				temp.keyLo = AppUtils.readLong(in, buffer);
				
				// A syncTime of Long.MIN_VALUE marks a null slot, mirroring write, so null entries
				// survive a write and read. A real record with that syncTime would also come back
				// as null.
				if (temp.syncTime == Long.MIN_VALUE)
					temp = null;
				
				items[i] = temp;
			}
			
			this.records = items;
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
				if (records[i] == null) {
					AppUtils.writeLong(out, Long.MIN_VALUE, cBuffer);
					AppUtils.writeLong(out, Long.MIN_VALUE, cBuffer);
					AppUtils.writeLong(out, Long.MIN_VALUE, cBuffer);
				} else {
					final CategoryRules item = records[i];
					
					AppUtils.writeLong(out, item.syncTime, cBuffer);
					AppUtils.writeLong(out, item.keyHi, cBuffer);
					AppUtils.writeLong(out, item.keyLo, cBuffer);
				}
			}
		}
	}
	
	/**
	 * Matches on syncTime and skips null slots.
	 */
	public final boolean containsId(final long id) {
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				if (records[i] != null && records[i].syncTime == id)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Both key parts must match; null slots are skipped.
	 */
	public final boolean containsKey(final long parentId, final long childId) {
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				if (records[i] != null && records[i].keyHi == parentId && records[i].keyLo == childId)
					return true;
			}
		}
		
		return false;
	}
	
	public final boolean add(final CategoryRules temp) {
		// The first record is stored without any check.
		if (count == 0) {
			records = new CategoryRules[] { temp };
			count = 1;
		} else {
			// Only a repeat of the last record's syncTime is rejected; an earlier equal syncTime
			// is still added.
			if (records[count - 1] != null && temp.syncTime == records[count - 1].syncTime) { // same id as the last record
				return false;
			}
			
			// When full, the array grows by three slots, copying the used part.
			if (count == records.length) {
				final CategoryRules[] items = new CategoryRules[count + 3];
				System.arraycopy(records, 0, items, 0, count);
				records = items;
			}
			
			records[count++] = temp;
		}
		
		return true;
	}
	
}
