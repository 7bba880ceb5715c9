/*
 * Caches search results over notes. Free-text queries map to the names of matching notes, and four
 * category slots hold checkbox and font-style span hits per note. Each refresh rescans only notes
 * modified since the stored timestamp, keeps earlier results for other notes, and writes the cache
 * to search.dat. Calls made without a progress dialog only read the cache. State is guarded by the
 * inherited lock, while sorting note entries takes NoteManager.lock.
 */
package com.selrara.fiinote.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileCache;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.FontStyleSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SearchCache extends FileCache {

    private static SearchCache instance = null;

    public static SearchCache getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call only and tries to load search.dat from the temp note
     * directory; if loading reports false, the cache is emptied with reset. Both paths return
     * true.
     */
    public static boolean initialize(Context ct) {
        if (instance == null) {
            instance = new SearchCache();
            if (!instance.loadIfChanged(ct, new File(AppSettings.load(ct).tempNoteDir + "search/search.dat"))) {
                instance.reset(ct);
            }
            return true;
        }
        return true;
    }

    /**
     * Maps a query key ('0' or '1' plus normalized text) to a CachedQuery; insertion order is used
     * to evict the oldest entry once more than 50 are stored.
     */
    private final LinkedHashMap queryCache = new LinkedHashMap();
    /**
     * One index per category code 0 to 3: unchecked checkboxes, checked checkboxes, all
     * checkboxes, and font-style spans. A null slot means that category has not been indexed.
     */
    private final NoteIndexSlot[] slots = new NoteIndexSlot[4];

    /**
     * Span class searched for each category code; codes 0 to 2 share CheckboxSpan and are told
     * apart by the checked filter in collectSpans.
     */
    private static final Class[] spanTypes = new Class[] {CheckboxSpan.class,CheckboxSpan.class, CheckboxSpan.class, FontStyleSpan.class};

    /**
     * Appends one HitSpan per kept span to entry.hits and returns the count of all spans of the
     * class, kept or not, so positions count every span in the note. Example: three checkboxes
     * with two checked and fcode 0 add one hit and return 3.
     */
    private static int collectSpans(FiiSpannableStringBuilder tb, NoteMatches entry, int elementIdx, int fcode, int posOffset) {
        Object[] spans = tb.getSpans(0, tb.length(), spanTypes[fcode]);
        if (spans.length == 0) return 0;
        HitSpan[] hits = new HitSpan[spans.length];
        int count = 0;
        for (int j = 0; j < spans.length; j++) {
            Object span = spans[j];
            // Code 0 keeps only unchecked boxes and code 1 only checked ones; codes 2 and 3 keep
            // every span.
            if(fcode == 0) {
                if(((CheckboxSpan)span).isChecked()) continue;
            } else if(fcode == 1) {
                if(!((CheckboxSpan)span).isChecked()) continue;
            }
            hits[count] = new HitSpan();
            int s = tb.getSpanStart(span);
            // The hit runs from the span start to the next newline after it, or to the end of the
            // text.
            int e = TextUtils.indexOf(tb, '\n', s + 1);
            if (e == -1) e = tb.length();
            // Snippets are capped at 50 characters: a span at 10 with the newline at 90 gives end
            // 60.
            if (e - s > 50) e = s + 50;
            hits[count].start = s;
            hits[count].end = e;
            hits[count].elementIndex = elementIdx;
            // Position is the span's index among all spans of the class in this builder plus the
            // offset of earlier builders, so it is unique within the note.
            hits[count].position = j + posOffset;
            count++;
        }
        if (count > 0) {
            HitSpan[] merged = new HitSpan[entry.hits.length + count];
            if (entry.hits.length > 0) System.arraycopy(entry.hits, 0, merged, 0, entry.hits.length);
            System.arraycopy(hits, 0, merged, entry.hits.length, count);
            entry.hits = merged;
        }
        return spans.length;
    }

    /**
     * Brings slot fcode up to date and returns its hits as BrowserItems. Only notes modified after
     * the slot's timestamp are opened; entries for other notes are carried over unchanged. The
     * whole update runs under the cache lock.
     */
    private BrowserItem[] refreshCategory(Context ct, ProgressTaskDialog progressDlg, int fcode) {
        synchronized (lock) {
            // A missing slot asks for notes modified after time 0.
            long lastIdxTime = this.slots[fcode] != null ? this.slots[fcode].timestamp : 0;
            // Read before the scan starts and stored as the slot timestamp afterwards, so the next
            // refresh compares against the time this scan began.
            long currentTime = System.currentTimeMillis();
            ArrayList activeNotes = new ArrayList();
            NoteManager.getNotes().collectModifiedAfter(activeNotes, lastIdxTime);
            NoteManager.getArchive().collectModifiedAfter(activeNotes, lastIdxTime);
            if (this.slots[fcode] == null) {
                this.slots[fcode] = new NoteIndexSlot();
                this.slots[fcode].timestamp = currentTime;
                this.slots[fcode].entries = new NoteMatches[0];
            }
            if (!activeNotes.isEmpty()) {
                LinkedList updatedEntries = new LinkedList();
                if (this.slots[fcode] != null) {
                    NoteMatches[] existing = this.slots[fcode].entries;
                    for (int j = 0; j < existing.length; j++) {
                        // Old entries for notes about to be rescanned are dropped, so they are
                        // replaced rather than duplicated.
                        if (!containsNote(activeNotes, existing[j].notePath)) updatedEntries.add(existing[j]);
                    }
                }
                progressDlg.setMax(activeNotes.size());
                ArrayList noteChildren = activeNotes;
                int noteCount = noteChildren.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEntry ne = (NoteEntry) noteChildren.get(i);
                    boolean skip = false;
                    if(fcode == 0) {
                        if (!ne.hasOpenTodos) skip = true;
                    } else if(fcode == 1) {
                        if (!ne.hasDoneTodos) skip = true;
                    } else if(fcode == 2) {
                        if (!ne.hasDoneTodos && !ne.hasOpenTodos) skip = true;
                    } else if(fcode == 3) {
                        if (!ne.hasLinks) skip = true;
                    }
                    if (!skip) {
                        NoteFile nf = NoteFile.openNote(ne, 0, false, false);
                        if (nf != null && !nf.encrypted) {
                            NoteMatches noteMatches = new NoteMatches();
                            noteMatches.notePath = ne.fileName;
                            noteMatches.hits = new HitSpan[0];
                            int posOffset = 0;
                            // The note's own text is element index 0; elements with a text builder
                            // are numbered from 1 in order, with a group's direct children counted
                            // right after the group.
                            if (nf.text != null) posOffset += collectSpans(nf.text, noteMatches, 0, fcode, 0);
                            int ec = 1;
                            for (Element e = (Element) nf.document.head; e != null; e = (Element) e.next) {
                                FiiSpannableStringBuilder tb = Brush.getTextBuilder(e);
                                if (tb != null) {
                                    posOffset += collectSpans(tb, noteMatches, ec++, fcode, posOffset);
                                }
                                // Only direct children of a group are searched; groups nested
                                // inside them are not descended into.
                                if (e instanceof GroupElement) {
                                    LinkedList<Element> ch = ((GroupElement) e).children;
                                    for (Element child : ch) {
                                        tb = Brush.getTextBuilder(child);
                                        if (tb != null) {
                                            posOffset += collectSpans(tb, noteMatches, ec++, fcode, posOffset);
                                        }
                                    }
                                }
                            }
                            if (noteMatches.hits.length > 0) {
                                updatedEntries.add(noteMatches);
                            }
                        }
                    }
                    progressDlg.incrementProgressBy(1);
                }
                this.slots[fcode].entries = (NoteMatches[]) updatedEntries.toArray(new NoteMatches[0]);
                this.slots[fcode].timestamp = currentTime;
                writeFile(AppSettings.load(ct).tempNoteDir + "search/", AppSettings.load(ct).tempNoteDir + "search/search.dat", "search");
            }
            return this.slots[fcode].toSearchResults();
        }
    }

    private static boolean containsNote(List list, String notePath) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            NoteEntry e = (NoteEntry)it.next();
            if (e.fileName.equals(notePath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(1);
        // Only the low eight bits of the size are written; the 50-entry limit in search keeps it
        // within one byte.
        baos.write(this.queryCache.size());
        byte[] intBuf = new byte[8];
        try {
            Iterator it = this.queryCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry ent = (Map.Entry)it.next();
                AppUtils.writeShortString(baos, (String)ent.getKey());
                ((CachedQuery)ent.getValue()).writeTo(baos, intBuf);
            }
            for (int i = 0; i < this.slots.length; i++) {
                if (this.slots[i] == null) {
                    baos.write(0);
                    continue;
                }
                baos.write(1);
                this.slots[i].writeTo(baos, intBuf);
            }
        } catch (Exception ex) {
        }
        return baos.toByteArray();
    }

    @Override
    protected final void parseContent(byte[] data) throws IOException {
        // Reads the layout written by serialize in the same order; a version byte other than 1
        // throws IOException.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        int version = bais.read();
        if (1 != version) throw new IOException();
        this.queryCache.clear();
        int queryCount = bais.read();
        byte[] intBuf = new byte[8];
        for (int i = 0; i < queryCount; i++) {
            String queryKey = AppUtils.readString(bais);
            CachedQuery query = new CachedQuery();
            query.readFrom(bais, intBuf);
            this.queryCache.put(queryKey, query);
        }
        for (int i = 0; i < this.slots.length; i++) {
            // A 0 marker restores a null slot, so that category is indexed from scratch on its
            // next refresh.
            if (bais.read() == 0) {
                this.slots[i] = null;
                continue;
            }
            this.slots[i] = new NoteIndexSlot();
            this.slots[i].readFrom(bais, intBuf);
        }
    }

    /**
     * Maps a UI category to a slot: 3 selects slot 2; otherwise bit value 2 selects slot 0 and
     * anything else selects slot 1. Example: 2 and 6 give slot 0, while 1 and 4 give slot 1.
     */
    public final BrowserItem[] getCategoryResults(Context ct, int category, ProgressTaskDialog progressDlg) {
        if(category == 3)
            return refreshCategory(ct, progressDlg, 2);
        else if ((category & 2) == 2)
            return refreshCategory(ct, progressDlg, 0);
        else
            return refreshCategory(ct, progressDlg, 1);
    }

    public final BrowserItem[] getAllResults(Context ct, ProgressTaskDialog progressDlg) {
        return refreshCategory(ct, progressDlg, 3);
    }

    private static boolean containsText(SpannableStringBuilder text, String query, char[] tempBuf) {
        return SpanUtils.indexOfIgnoreCase(text, query, 0, text.length(), tempBuf) != -1;
    }

    /**
     * True if any non-empty word occurs in the text, so word mode matches notes containing at
     * least one term.
     */
    private static boolean containsAnyWord(SpannableStringBuilder text, String[] words) {
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > 0 && containsText(text, words[i], null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With queryText set, this defers to search without a dialog, which only reads cached results;
     * bit value 8 of type selects word mode. Otherwise it returns a stored slot without refreshing
     * it: 4 to slot 3, 3 to slot 2, bit value 2 to slot 0, else slot 1. Type 3 is tested first
     * because 3 also has bit 2 set.
     */
    public final NoteEntry[] getCachedNotes(int type, String queryText) {
        if(queryText != null) return this.search(null, null, queryText, (type & 8) == 8, null);
        synchronized (lock) {
            if (type == 4) {
                if (this.slots[3] != null) return this.slots[3].resolveEntries();
            } else if (type == 3) {
                if (this.slots[2] != null) return this.slots[2].resolveEntries();
            } else if ((type & 2) == 2) {
                if (this.slots[0] != null) return this.slots[0].resolveEntries();
            } else {
                if (this.slots[1] != null) return this.slots[1].resolveEntries();
            }
        }
        return null;
    }

    /**
     * Finds notes whose title or text contains the query. With a progress dialog it rescans notes
     * modified since the cached query's timestamp, merges them with earlier matches and saves.
     * Without one it only reads the cache, returning null for a query never run.
     */
    public final NoteEntry[] search(Context ct, PageCache render, String query, boolean fuzzyMode, ProgressTaskDialog progressDlg) {
        // Queries are cut to 250 characters before lowercasing and trimming, so longer queries
        // share a cache key with their prefix.
        if (query.length() > 250) query = query.substring(0, 250);
        String normalizedQuery = query.toLowerCase().trim();
        if (normalizedQuery.length() == 0) return null;
        NoteEntry[] searchResults;
        int resultCount = 0;
        synchronized (lock) {
            String[] queryTerms = null;
            String cacheKey;
            // the key prefix tells word search ('1') from phrase search ('0')
            if (fuzzyMode) {
                // After trim the string has no leading whitespace, so splitting yields no empty
                // first term.
                queryTerms = normalizedQuery.split("\\s+");
                if (queryTerms.length == 0) return null;
                // Sorting makes word order irrelevant: "b a" and "a b" share the key "1a b".
                Arrays.sort(queryTerms);
                normalizedQuery = AppUtils.join(queryTerms, ' ').trim();
                if (normalizedQuery.length() == 0) return null;
                cacheKey = '1' + normalizedQuery;
            } else {
                cacheKey = '0' + normalizedQuery;
            }
            CachedQuery cached;
            if (progressDlg != null) {
                // Removing the entry and re-adding it moves it to the end of insertion order, so
                // eviction drops the query rescanned longest ago.
                cached = (CachedQuery) this.queryCache.remove(cacheKey);
                long lastScanTime = cached != null ? cached.timestamp : 0;
                long currentScanTime = System.currentTimeMillis();
                ArrayList activeFiles = new ArrayList();
                NoteManager.getNotes().collectModifiedAfter(activeFiles, lastScanTime);
                NoteManager.getArchive().collectModifiedAfter(activeFiles, lastScanTime);
                if (cached == null) {
                    cached = new CachedQuery();
                    cached.timestamp = currentScanTime;
                    cached.matchedNames = new String[0];
                }
                if (!activeFiles.isEmpty()) {
                    LinkedList accumulatedFiles = new LinkedList();
                    if (cached != null) {
                        String[] names = cached.matchedNames;
                        for (int i = 0; i < names.length; i++) {
                            // Earlier matches are kept only for notes not being rescanned;
                            // rescanned notes are judged again below.
                            if (!containsNote(activeFiles, names[i])) {
                                accumulatedFiles.add(names[i]);
                            }
                        }
                    }
                    progressDlg.setMax(activeFiles.size());
                    char[] searchBuf = new char[normalizedQuery.length() * 2];
                    int idx = 0;
                    ArrayList fileList = activeFiles;
                    int fileCount = fileList.size();
                    for (int i = 0; i < fileCount; i++) {
                        NoteEntry entry = (NoteEntry) fileList.get(i);
                        if (entry.title != null) {
                            String lowerTitle = entry.title.toLowerCase();
                            boolean matched = false;
                            if (fuzzyMode) {
                                for (int j = 0; j < queryTerms.length; j++) {
                                    if (lowerTitle.indexOf(queryTerms[j]) != -1) {
                                        matched = true;
                                        break;
                                    }
                                }
                            } else {
                                matched = lowerTitle.indexOf(normalizedQuery) != -1;
                            }
                            if (matched) {
                                accumulatedFiles.add(entry.fileName);
                                progressDlg.incrementProgressBy(1);
                                continue;
                            }
                        }
                        NoteFile openedNote = NoteFile.openNote(entry, 0, false, false);
                        if (openedNote != null && !openedNote.encrypted) {
                            if (openedNote.text != null && (fuzzyMode
                                    ? containsAnyWord(openedNote.text, queryTerms)
                                    : containsText(openedNote.text, normalizedQuery, searchBuf))) {
                                // Only the first 20 text matches are passed to render.updateEntry;
                                // title matches do not count toward that limit.
                                if (idx++ < 20) {
                                    render.updateEntry(openedNote);
                                }
                                accumulatedFiles.add(openedNote.storage);
                                progressDlg.incrementProgressBy(1);
                                continue;
                            }
                            // Top-level elements and one level of group children are tested in
                            // order; the first match adds the note once and ends the walk.
                            for (Element el = (Element) openedNote.document.head; el != null; el = (Element) el.next) {
                                FiiSpannableStringBuilder tb = Brush.getTextBuilder(el);
                                if (tb != null && (fuzzyMode
                                        ? containsAnyWord(tb, queryTerms)
                                        : containsText(tb, normalizedQuery, searchBuf))) {
                                    if (idx++ < 20) {
                                        render.updateEntry(openedNote);
                                    }
                                    accumulatedFiles.add(openedNote.storage);
                                    break;
                                }
                                if (el instanceof GroupElement) {
                                    boolean foundInElement = false;
                                    LinkedList<Element> ch = ((GroupElement) el).children;
                                    for (Element child : ch) {
                                        FiiSpannableStringBuilder childTb = Brush.getTextBuilder(child);
                                        if (childTb != null && (fuzzyMode
                                                ? containsAnyWord(childTb, queryTerms)
                                                : containsText(childTb, normalizedQuery, searchBuf))) {
                                            if (idx++ < 20) {
                                                render.updateEntry(openedNote);
                                            }
                                            accumulatedFiles.add(openedNote.storage);
                                            foundInElement = true;
                                            break;
                                        }
                                    }
                                    // Breaks the element loop too, so a note matched inside a
                                    // group is not added again by later elements.
                                    if (foundInElement) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Title and body-text matches step the progress bar before continuing, so
                        // each file advances it exactly once.
                        progressDlg.incrementProgressBy(1);
                    }
                    cached.matchedNames = (String[]) accumulatedFiles.toArray(new String[0]);
                    cached.timestamp = currentScanTime;
                }
                queryCache.put(cacheKey, cached);
                // At most 50 queries are kept; the first key in iteration order, the oldest by
                // insertion, is dropped.
                if (queryCache.size() > 50) {
                    Iterator it = queryCache.values().iterator();
                    it.next();
                    it.remove();
                }
                writeFile(AppSettings.load(ct).tempNoteDir + "search/", AppSettings.load(ct).tempNoteDir + "search/search.dat", "search");
            } else {
                cached = (CachedQuery) queryCache.get(cacheKey);
                if (cached == null) return null;
            }
            searchResults = new NoteEntry[cached.matchedNames.length];
            // Names that match no note in either the notes list or the archive are skipped; the
            // sort below sets the final order.
            for (int i = cached.matchedNames.length - 1; i >= 0; i--) {
                NoteEntry entry = NoteManager.getNotes().findNoteById(cached.matchedNames[i]);
                if (entry == null) {
                    entry = NoteManager.getArchive().findNoteById(cached.matchedNames[i]);
                    if (entry == null) continue;
                }
                searchResults[resultCount++] = entry;
            }
        }
        // Sorting runs outside the cache lock, under NoteManager.lock, with "##all" selected
        // between recountBooks and resetSearchCursor.
        synchronized (NoteManager.lock) {
            NoteManager.getNotes().recountBooks("##all", null);
            // Only the first resultCount slots are sorted, which keeps the null tail left by
            // skipped names out of the comparison.
            Arrays.sort(searchResults, 0, resultCount);
            NoteManager.getNotes().resetSearchCursor();
        }
        return searchResults.length > resultCount ? Arrays.copyOf(searchResults, resultCount) : searchResults;
    }

    @Override
    protected final void reset(Context ct) {
        synchronized (lock) {
            this.queryCache.clear();
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i] = null;
            }
        }
    }
}
