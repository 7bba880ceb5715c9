/*
 * Holds one note's list metadata as a ListNode: file name, folder, title, tags, status flags,
 * colour, timestamps and revisions. Entries are filled from a NoteFile via loadFrom, or restored
 * by read from the byte layout that write produces. COMPARATOR sorts them oldest first and
 * compareTo newest first, and both put the "##notes/" root ahead. Several checks resolve the entry
 * to its file through NoteFile paths.
 */
package com.selrara.fiinote.notes;

import android.content.Context;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.io.StringList;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.FontStyleSpan;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.SerializableSpan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.UUID;

public final class NoteEntry extends ListNode implements Comparable {

	public static Comparator COMPARATOR = new NoteComparator();

	/**
	 * Takes the name, folder and creation time from the note file, then loadFrom fills in
	 * everything else from its contents.
	 */
	public NoteEntry(final NoteFile note, boolean isSelected) {

		fileName = note.storage;
		folder = note.noteId;
		sortTime = note.createdTime;
		loadFrom(note, isSelected);
	}

	private NoteEntry(final String fileName) {

		this.fileName = fileName;
	}

	/**
	 * Entry known only by its sync time: sortTime copies that time, and lastModified stays 0 until
	 * touch finds the file.
	 */
	public NoteEntry(String folder, final String fileName, long syncTime) {

		this.fileName = fileName;
		this.folder = folder;
		this.syncTime = syncTime;
		this.sortTime = syncTime;
		lastModified = 0;
	}

	public NoteEntry(String folder, final String fileName, final String category) {

		this.fileName = fileName;
		this.folder = folder;
		this.category = category;
		sortTime = syncTime = System.currentTimeMillis();
		lastModified = 0;
	}

	public String fileName;
	public String folder;
	public String title;
	public StringList tags = new StringList();
	public boolean hasDoneTodos, hasLinks, hasOpenTodos, isPinned, isFlagged = true, isLocked, hasMedia;
	public transient String category;
	public transient int sortIndex;
	public long localRevision;
	public long remoteRevision;
	public long syncTime;
	public long sortTime;
	public long lastModified;
	public int scrollPosition;
	public int colorIndex;

	public static NoteEntry read(final InputStream input, final byte[] tmp) {

		try {
			// One version byte: 1 is the current layout, and 0 is an older one without the
			// trailing flag byte, revisions and sync time; anything above 1 is rejected.
			int version = input.read();

			if (version > 1)
				throw new Exception();

			final NoteEntry note = new NoteEntry(AppUtils.readString(input));
			note.tags.readFrom(input, tmp);

			// Bits 0 to 4 hold the five booleans and bits 5 to 7 hold colorIndex, which therefore
			// ranges from 0 to 7; e.g. 0x43 gives hasLinks, hasOpenTodos and colorIndex 2.
			int c = AppUtils.readByte(input);
			note.hasLinks = (1 == (c & 1));
			note.hasOpenTodos = (2 == (c & 2));
			note.isLocked = (4 == (c & 4));
			note.hasDoneTodos = (8 == (c & 8));
			note.hasMedia = (16 == (c & 16));
			note.colorIndex = (c >> 5) & 7;

			note.sortTime = AppUtils.readLong(input, tmp);
			note.lastModified = AppUtils.readLong(input, tmp);
			note.scrollPosition = AppUtils.readUnsignedShort(input, tmp);
			note.title = AppUtils.readShortString(input, tmp);
			note.folder = AppUtils.readShortString(input, tmp);

			if (version == 1) {
				c = AppUtils.readByte(input);
				note.isFlagged = (1 == (c & 1));
				note.isPinned = (2 == (c & 2));
				note.localRevision = AppUtils.readLong(input, tmp);
				note.remoteRevision = AppUtils.readLong(input, tmp);
				note.syncTime = AppUtils.readLong(input, tmp);
			} else {
				// convert from older format
				note.isFlagged = true;
				note.isPinned = false;
				// Old entries derive their revisions and sync time from lastModified, using 1 when
				// it was never set, so these values are never 0.
				if (note.lastModified == 0) {
					note.remoteRevision = note.localRevision = note.syncTime = 1;
				} else {
					note.remoteRevision = note.localRevision = note.syncTime = note.lastModified;
				}
			}

			return note;
		} catch (Throwable thrown) {
			// Any failure, including an unsupported version, is rethrown unchecked as the same
			// Throwable.
			throw sneakyThrow(thrown);
		}
	}

	public static String newId() {

		UUID uuid = UUID.randomUUID();
		return AppUtils.longsToHex(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
	}

	public final int compareWith(NoteEntry n2) {

		// When roots differ, entries under the "##notes/" root lead. Roots are compared by
		// reference, so this relies on rootFolder returning that same literal instance; otherwise
		// the larger sortTime, then the larger sortIndex, sorts first.
		String currentRoot = NoteManager.rootFolder(folder);
		String otherRoot = NoteManager.rootFolder(n2.folder);
		if (otherRoot != currentRoot) {
			if (currentRoot == "##notes/")
				return -1;
			else if (otherRoot == "##notes/")
				return 1;
		}
		return sortTime < n2.sortTime ? 1 : sortTime > n2.sortTime ? -1 : sortIndex < n2.sortIndex ? 1 : sortIndex > n2.sortIndex ? -1 : 0;
	}

	public final NoteEntry copyAs(String folder, String fileName) {

		// The constructor stamps fresh times, and the lines below restore the source's times and
		// revisions; scrollPosition stays 0.
		NoteEntry note = new NoteEntry(folder, fileName, category);
		note.title = title;
		note.hasLinks = hasLinks;
		note.hasOpenTodos = hasOpenTodos;
		note.hasDoneTodos = hasDoneTodos;
		note.isPinned = isPinned;
		note.isLocked = isLocked;
		note.colorIndex = colorIndex;
		note.hasMedia = hasMedia;
		note.sortTime = sortTime;
		note.isFlagged = isFlagged;
		note.localRevision = localRevision;
		note.remoteRevision = remoteRevision;
		note.syncTime = syncTime;

		// lastModified becomes the current time only if a file already exists at the new folder
		// and name; otherwise it stays 0.
		note.touch();

		// The tags get their own array, so later edits to either entry's tags do not reach the
		// other; an empty list leaves items null.
		note.tags.count = tags.count;
		if (note.tags.count == 0) {
			note.tags.items = null;
		} else {
			note.tags.items = new String[note.tags.count];
			System.arraycopy(tags.items, 0, note.tags.items, 0, tags.count);
		}

		return note;
	}

	public final String getTitle(boolean useDateIfEmpty) {

		if (useDateIfEmpty && title == null) {
			// With no title, a label is built from sortTime and scrollPosition after loading the
			// settings without a Context.
			AppSettings.load((Context) null);
			return AppSettings.formatDate(sortTime, scrollPosition);
		}
		return title;
	}

	public final void touch() {

		if (!isMissingFile())
			lastModified = System.currentTimeMillis();
	}

	public final void loadFrom(final NoteFile note, boolean isSelected) {

		isFlagged = isSelected;
		title = note.title;
		scrollPosition = 0;
		category = note.templateName;
		lastModified = note.modifiedTime;
		localRevision = note.textTime;
		remoteRevision = note.attachTime;
		syncTime = note.modifiedTime;
		isPinned = note.encrypted;

		tags.count = 0;

		isLocked = !note.document.isEmpty();
		if (note.document.marks.count != 0) {
			hasMedia = true;
		} else {
			hasMedia = false;
		}
		hasLinks = hasOpenTodos = hasDoneTodos = false;
		SerializableSpan[] spans;
		if (note.text != null && (spans = note.text.getSpans(0, note.text.length(), SerializableSpan.class)).length > 0) {
			for (SerializableSpan span : spans) {
				if (span instanceof CheckboxSpan) {
					if (((CheckboxSpan)span).isChecked()) {
						hasDoneTodos = true;
					} else {
						hasOpenTodos = true;
					}
				} else if (span instanceof FontStyleSpan) {
					hasLinks = true;
				} else if (span instanceof LinkSpan && ((LinkSpan) span).linkType == 1) {
					String tag = (String) ((LinkSpan) span).text;
					if (tag != null && tag.startsWith("0_")) {
						tag = tag.substring(2);
					}
					tags.add(tag);
				}
			}
		}

	}

	public final void write(final OutputStream output, final byte[] tmp) throws IOException {

		// Always writes version 1, in the order read consumes it; colorIndex must stay within 0 to
		// 7 because only the low eight bits of the mask reach the stream.
		output.write(1);

		AppUtils.writeShortString(output, fileName);

		tags.writeTo(output, tmp);

		int mask = (hasLinks ? 1 : 0) | (hasOpenTodos ? 2 : 0) | (isLocked ? 4 : 0) | (hasDoneTodos ? 8 : 0) | (hasMedia ? 16 : 0) | (colorIndex << 5);

		output.write(mask);

		AppUtils.writeLong(output, sortTime, tmp);
		AppUtils.writeLong(output, lastModified, tmp);
		AppUtils.writeShort(output, scrollPosition, tmp);
		AppUtils.writeString(output, title, tmp);
		AppUtils.writeString(output, folder, tmp);

		output.write((isFlagged ? 1 : 0) | (isPinned ? 2 : 0));
		AppUtils.writeLong(output, localRevision, tmp);
		AppUtils.writeLong(output, remoteRevision, tmp);
		AppUtils.writeLong(output, syncTime, tmp);
	}

	public final long getTime() {

		return lastModified == 0 ? System.currentTimeMillis() : lastModified;
	}

	public final String getThumbnailPath() {

		return NoteFile.buildDirPath(folder, fileName) + "thumbnail.jpg";
	}

	@Override
	public final int compareTo(Object another) {
		return compareWith((NoteEntry) another);
	}

	public final boolean isDeletedRemotely() {

		// Reports a deletion only when lastModified is set, so entries that were never stamped and
		// have no file are not reported.
		return lastModified != 0 && isMissingFile();
	}

	public final boolean isMissingFile() {

		return !new File(NoteFile.buildFilePath(folder, fileName)).exists();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type only lets callers write throw sneakyThrow(x) so the
		// compiler sees the path end; the method itself always throws.
		throw (T) thrown;
	}

}
