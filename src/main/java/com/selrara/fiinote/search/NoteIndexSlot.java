/*
 * Stores one category's index: a timestamp and, per note, the spans where matches were found, with
 * binary read and write of that record. resolveEntries turns the stored note names into sorted
 * NoteEntry objects, and toSearchResults turns every hit into a BrowserItem. Both look a name up
 * in the notes list first, then in the archive, and drop names found in neither.
 */
package com.selrara.fiinote.search;

import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final class NoteIndexSlot {

    long timestamp;

    NoteMatches[] entries;

    /**
     * Record layout: long timestamp, int note count, then per note its name, an int hit count and
     * four unsigned 16-bit fields per hit in the order start, end, elementIndex, position.
     */
    public final void readFrom(InputStream in, byte[] truncBuf) throws IOException {
        this.timestamp = AppUtils.readLong(in, truncBuf);
        int entryCount = AppUtils.readInt(in, truncBuf);
        this.entries = new NoteMatches[entryCount];
        for (int i = 0; i < entryCount; i++) {
            this.entries[i] = new NoteMatches();
            NoteMatches entry = this.entries[i];
            entry.notePath = AppUtils.readString(in);
            int hitCount = AppUtils.readInt(in, truncBuf);
            entry.hits = new HitSpan[hitCount];
            for (int j = 0; j < hitCount; j++) {
                entry.hits[j] = new HitSpan();
                // Each field is read back as a value from 0 to 65535.
                entry.hits[j].start = AppUtils.readUnsignedShort(in, truncBuf);
                entry.hits[j].end = AppUtils.readUnsignedShort(in, truncBuf);
                entry.hits[j].elementIndex = AppUtils.readUnsignedShort(in, truncBuf);
                entry.hits[j].position = AppUtils.readUnsignedShort(in, truncBuf);
            }
        }
    }

    public final void writeTo(OutputStream out, byte[] truncBuf) throws IOException {
        NoteMatches[] entries = this.entries;
        AppUtils.writeLong(out, this.timestamp, truncBuf);
        AppUtils.writeInt(out, entries.length, truncBuf);
        for (int i = 0; i < entries.length; i++) {
            NoteMatches entry = entries[i];
            AppUtils.writeShortString(out, entry.notePath);
            AppUtils.writeInt(out, entry.hits.length, truncBuf);
            for (int j = 0; j < entry.hits.length; j++) {
                AppUtils.writeShort(out, entry.hits[j].start, truncBuf);
                AppUtils.writeShort(out, entry.hits[j].end, truncBuf);
                AppUtils.writeShort(out, entry.hits[j].elementIndex, truncBuf);
                AppUtils.writeShort(out, entry.hits[j].position, truncBuf);
            }
        }
    }

    /**
     * Returns the notes named by the entries, sorted; array slots left empty by unresolved names
     * are excluded from the sort and then trimmed. Sorting holds NoteManager.lock, with
     * recountBooks("##all") before it and resetSearchCursor after it.
     */
    public final NoteEntry[] resolveEntries() {
        NoteEntry[] noteEntries = new NoteEntry[this.entries.length];
        int resolvedCount = 0;
        NoteMatches[] entries = this.entries;
        for (int i = 0; i < entries.length; i++) {
            NoteEntry entry = NoteManager.getNotes().findNoteById(entries[i].notePath);
            if (entry == null) {
                entry = NoteManager.getArchive().findNoteById(entries[i].notePath);
                if (entry == null) continue;
            }
            noteEntries[resolvedCount++] = entry;
        }
        synchronized (NoteManager.lock) {
            NoteManager.getNotes().recountBooks("##all", null);
            Arrays.sort(noteEntries, 0, resolvedCount);
            NoteManager.getNotes().resetSearchCursor();
        }
        // Example: five entries with two unresolved give a copy of length three.
        if (noteEntries.length > resolvedCount) {
            noteEntries = Arrays.copyOf(noteEntries, resolvedCount);
        }
        return noteEntries;
    }

    /**
     * Allocates one slot per stored hit, skips the hits of notes no longer found, and trims the
     * unused tail.
     */
    public final BrowserItem[] toSearchResults() {
        NoteMatches[] entries = this.entries;
        int totalHits = 0;
        for (NoteMatches entry : entries) {
            totalHits += entry.hits.length;
        }
        BrowserItem[] results = new BrowserItem[totalHits];
        int resultIdx = 0;
        for (NoteMatches entry : entries) {
            NoteEntry noteEntry = NoteManager.getNotes().findNoteById(entry.notePath);
            if (noteEntry == null) {
                noteEntry = NoteManager.getArchive().findNoteById(entry.notePath);
                if (noteEntry == null) continue;
            }
            for (HitSpan hit : entry.hits) {
                // Position is stored negated minus one, so 0 becomes -1 and 4 becomes -5; every
                // non-negative position yields a negative value.
                results[resultIdx++] = new BrowserItem(entry.notePath, noteEntry.folder,
                        hit.elementIndex, hit.start, hit.end, -hit.position - 1);
            }
        }
        if (results.length > resultIdx) {
            results = Arrays.copyOf(results, resultIdx);
        }
        return results;
    }
}
