/*
 * Holds a note's header settings (name, display flags, layout numbers, cursor and scroll state)
 * and converts them to and from a compact versioned byte array. A header starts with defaults, is
 * copied from a SyncItemInfo, or is parsed from bytes. toBytes always writes version 2, and
 * findNoteFile uses dirName to locate the note's package under the template directory.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class NoteHeader {

	public int position;
	public boolean isStarred;
	public boolean isItalic;
	public int alignment;
	public int fontSize;
	public int lineSpacing;
	public boolean locked = true;
	public int cursorPos = -1;
	public int pageWidth;
	public int indent;
	public int style;
	public transient String dirName;
	public String noteName;
	public String nameText;
	public String subtitle;
	public int fileSize;
	public int priority;
	public int scrollX;
	// stored as value + 1
	public int tabIndex;
	public long timeStamp;

	public NoteHeader() {

		fontSize = 1;
		subtitle = nameText = null;
		scrollX = tabIndex = 0;
		alignment = 0;
		lineSpacing = 2;
		fileSize = 0;
		style = 2;
		priority = 2;
		indent = 4;
		pageWidth = 100;
	}

	public NoteHeader(SyncItemInfo sync) {

		dirName = sync.dirName;
		timeStamp = sync.timeStamp;
		noteName = sync.noteName;
		isStarred = sync.isStarred;
		isItalic = sync.isItalic;
		locked = sync.locked;
		fontSize = sync.fontSize;
		cursorPos = sync.cursorPos;
		subtitle = sync.subtitle;
		position = sync.position;
		indent = sync.indent;
		pageWidth = sync.pageWidth;
		nameText = sync.nameText;
		scrollX = sync.scrollX;
		tabIndex = sync.tabIndex;
		alignment = sync.alignment;
		lineSpacing = sync.lineSpacing;
		fileSize = sync.fileSize;
		style = sync.style;
		priority = sync.priority;
	}

	public NoteHeader(String dirName, byte[] content) throws IOException {

		this.dirName = dirName;
		// Versions 0 to 2 are accepted: version 0 lacks tabIndex and only version 2 carries
		// timeStamp, so older data leaves them at 0.
		int ver = content[0];
		if (ver > 2)
			throw new IOException();

		int ptr = 1;

		int len = AppUtils.readShort(content, ptr);
		ptr += 2;

		noteName = AppUtils.decodeString(content, ptr, len);
		ptr += len;

		// Flag byte: bits 0 to 2 are the booleans, bits 4 and 5 hold alignment plus one, and bits
		// 6 and 7 hold priority; e.g. 0x95 gives starred, locked, alignment 0 and priority 2.
		isStarred = (1 == (content[ptr] & 1));
		isItalic = (2 == (content[ptr] & 2));
		locked = (4 == (content[ptr] & 4));

		alignment = ((content[ptr] >> 4) & 3) - 1;
		if (alignment < 0)
			alignment = 0;
		priority = (content[ptr] >> 6) & 3;
		// Priorities 0 and 3 count as unset and fall back to the default of 2.
		if (priority == 0 || priority == 3)
			priority = 2;

		ptr++;

		// Single-byte fields are read as signed bytes, so they round-trip only within -128 to 127.
		fontSize = content[ptr++];

		pageWidth = AppUtils.readUnsignedShort(content, ptr);
		ptr += 2;

		scrollX = AppUtils.readShort(content, ptr);
		ptr += 2;

		if (ver > 0) {

			// Undoes the plus-one offset, so a stored 0 yields -1.
			tabIndex = AppUtils.readUnsignedShort(content, ptr) - 1;
			ptr += 2;
		}

		fileSize = AppUtils.readInt(content, ptr);
		ptr += 4;

		lineSpacing = content[ptr++];
		style = content[ptr++];

		len = AppUtils.readShort(content, ptr);
		ptr += 2;

		nameText = AppUtils.decodeString(content, ptr, len);
		ptr += len;

		len = AppUtils.readShort(content, ptr);
		ptr += 2;

		subtitle = AppUtils.decodeString(content, ptr, len);
		ptr += len;

		indent = content[ptr++];

		cursorPos = AppUtils.readInt(content, ptr);
		ptr += 4;

		position = AppUtils.readShort(content, ptr);
		ptr += 2;

		if (ver > 1) {

			timeStamp = AppUtils.readLong(content, ptr);
		}
	}

	public final File findNoteFile() {

		// Looks for an entry named X.notz that holds a readable X.notz/X.note, and returns the
		// first such .notz File in list order, or null if none matches.
		File folder = new File(AppSettings.templateDir + dirName);

		if (!folder.exists() || !folder.isDirectory())
			return null;

		String[] files = folder.list();
		if (files != null) {

			for (String fileName : files) {

				if (fileName.endsWith(".notz")) {
					String name = fileName.substring(0, fileName.length() - 5);

					File edfFile = new File(folder.getAbsolutePath() + "/" + fileName, name + ".note");
					if (edfFile.exists() && edfFile.canRead())
						return new File(folder, fileName);
				}
			}
		}
		return null;
	}

	public final byte[] toBytes() {

		byte[] buf = new byte[8];
		ByteArrayOutputStream b = new ByteArrayOutputStream(1024);
		b.write(2);// version
		try {
			AppUtils.writeString(b, noteName, buf);
			int c = (isStarred ? 1 : 0) | (isItalic ? 2 : 0) | (locked ? 4 : 0);

			// Alignment plus one must fit in two bits, so alignment is limited to 0 to 2 and
			// priority to 0 to 3; larger values spill into the neighbouring bits or are cut off
			// when the byte is written.
			c |= ((alignment + 1) << 4) | (priority << 6);

			b.write(c);
			b.write(fontSize);
			AppUtils.writeShort(b, pageWidth, buf);
			AppUtils.writeShort(b, (short) scrollX, buf);
			AppUtils.writeShort(b, tabIndex + 1, buf);
			AppUtils.writeInt(b, fileSize, buf);
			b.write(lineSpacing);
			b.write(style);

			AppUtils.writeString(b, nameText, buf);
			AppUtils.writeString(b, subtitle, buf);

			b.write(indent);
			AppUtils.writeInt(b, cursorPos, buf);
			AppUtils.writeShort(b, (short) position, buf);
			AppUtils.writeLong(b, timeStamp, buf);

		} catch (Exception eee) {
			// ignore
		}
		// A write error is swallowed, and the bytes written up to that point are returned.
		return b.toByteArray();
	}
}
