/*
 * Caches short single-line rich-text previews of notes, guarded by one lock. It has two modes that
 * share one insertion-ordered list capped at 100 entries. getEntry and updateEntry keep PageEntry
 * objects that are also indexed by file name, while getSizedEntry keeps SizedPageEntry snippets of
 * a character range and finds them by scanning the list. The initialized flag records which mode
 * is active, and each switch clears the whole cache, so the list never mixes the two kinds.
 */
package com.selrara.fiinote.search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.NodeList;
import com.selrara.fiinote.text.MarkerSpan;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public final class PageCache {
    private final Object lock = new Object();
    /**
     * Maps file name to PageEntry and is filled only in name mode; sized entries live in the list
     * alone.
     */
    private HashMap entries;
    /**
     * Keeps entries in insertion order, and a hit does not move an entry, so the head is always
     * the next one evicted.
     */
    private NodeList lruList;
    private NoteFile lastSource;
    private long lastLoadTime;
    private boolean initialized;
    /**
     * Once set by release, lookups skip the lock and return fresh empty entries.
     */
    private boolean released;

    public PageCache() {
        this.lruList = new NodeList();
        this.entries = new HashMap();
    }

    private void reset() {
        synchronized (lock) {
            lruList.clear();
            entries.clear();
            lastSource = null;
        }
    }

    /**
     * Returns the cached preview for a note's file name and builds it on a miss. The new entry is
     * stored before its text is filled, so a note that fails to open or is encrypted stays cached
     * with null text until updateEntry refreshes it.
     */
    public final PageEntry getEntry(final NoteEntry entry) {
        PageEntry result;
        if (released) {
            result = new PageEntry();
            result.key = entry.fileName;
            return result;
        }
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
                reset();
            }
            result = (PageEntry) entries.get(entry.fileName);
            if (result == null) {
                final NoteFile note = NoteFile.openNote(entry, 0, true, false);
                result = new PageEntry();
                result.key = entry.fileName;
                entries.put(entry.fileName, result);
                lruList.addLast(result);
                // drop the oldest entry once more than 100 are cached
                if (lruList.size > 100) {
                    entries.remove(((PageEntry) lruList.head).key);
                    lruList.remove(lruList.head);
                }
                if (note != null && note.text != null && !note.encrypted) {
                    result.truncated = note.rtl;
                    // The order matters: leading whitespace is trimmed, then the text is cut to 50
                    // characters, then cut at the first newline, so "  Shopping\nmilk" becomes
                    // "Shopping".
                    SpanUtils.trimLeadingWhitespace((SpannableStringBuilder) note.text);
                    if (note.text.length() > 50) {
                        note.text.delete(50, note.text.length());
                    }
                    final int newline = TextUtils.indexOf(note.text, '\n');
                    if (newline != -1) {
                        note.text.delete(newline, note.text.length());
                    }
                    result.text = note.text;
                    // Paragraph-level spans are removed, so only character-level spans remain on
                    // the preview.
                    final ParagraphStyle[] pss = (ParagraphStyle[]) result.text.getSpans(0, result.text.length(), ParagraphStyle.class);
                    for (ParagraphStyle ps : pss) {
                        result.text.removeSpan(ps);
                    }
                    // A locked or media note gets an object replacement character carrying a
                    // MarkerSpan of type 15 if pinned. Otherwise a media note gets 14 or 11,
                    // depending on whether PaintPool.blackColor is -16777216, and any other note
                    // gets 5.
                    if (entry.isLocked || entry.hasMedia) {
                        result.text.append('\ufffc');
                        final FiiSpannableStringBuilder flags = result.text;
                        int flagType;
                        if (entry.isPinned) {
                            flagType = 15;
                        } else if (entry.hasMedia) {
                            flagType = PaintPool.blackColor == -16777216 ? 14 : 11;
                        } else {
                            flagType = 5;
                        }
                        flags.setSpan(new MarkerSpan(flagType, 0, null), result.text.length() - 1, result.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns a preview of characters start to end from one text block of the note stored under
     * root and key, where block 0 is the note's main text. A cache hit needs key, block, start and
     * end all to match.
     */
    public final SizedPageEntry getSizedEntry(final String root, final String key, final int blockIndex, final int start, final int end) {
        if (released) {
            SizedPageEntry previews = new SizedPageEntry();
            previews.key = key;
            return previews;
        }
        synchronized (lock) {
            if (initialized) {
                initialized = false;
                reset();
            }
            SizedPageEntry entry = (SizedPageEntry) lruList.head;
            while (entry != null) {
                if (entry.key.equals(key) && entry.type == blockIndex && entry.start == start && entry.end == end) {
                    return entry;
                }
                entry = (SizedPageEntry) entry.next;
            }
            entry = new SizedPageEntry();
            entry.key = key;
            entry.type = blockIndex;
            entry.start = start;
            entry.end = end;
            // The entry is added before loading, so a failed load or a bad range still caches an
            // entry with null text.
            lruList.addLast(entry);
            if (lruList.size > 100) {
                lruList.remove(lruList.head);
            }
            // A new load happens when nothing is held, when the held note's storage differs from
            // key, or when more than 1000 ms separate now from lastLoadTime.
            if (lastSource == null || System.currentTimeMillis() - lastLoadTime > 1000L || !key.equals(lastSource.storage)) {
                lastSource = NoteFile.loadFromFile(root, key, new File(NoteFile.buildFilePath(root, key)), 0, false, false);
            }
            if (lastSource != null && !lastSource.encrypted) {
                entry.truncated = lastSource.rtl;
                if (blockIndex == 0) {
                    // The range must satisfy start < end <= length, so start 4 with end 4 leaves
                    // text null; the copy keeps spans at scale 1.0.
                    if (lastSource.text != null && end <= lastSource.text.length() && start < end) {
                        entry.text = SpanUtils.copySpansScaled(lastSource.text, start, end, null, null, 1.0f, true);
                    }
                } else {
                    // text blocks are numbered from 1, children of groups included
                    Element el = (Element) lastSource.document.head;
                    // Only elements with a text builder advance the counter, and a group's
                    // children are checked only when the group has no text of its own. For text A,
                    // then a group holding an image and text B, then text C, block 2 is B and
                    // block 3 is C.
                    int blockCounter = 1;
                    while (el != null) {
                        final FiiSpannableStringBuilder content = Brush.getTextBuilder(el);
                        if (content != null) {
                            if (blockCounter++ == blockIndex) {
                                if (content != null && end <= content.length() && start < end) {
                                    entry.text = SpanUtils.copySpansScaled(content, start, end, null, null, 1.0f, true);
                                }
                                return entry;
                            }
                        } else if (el instanceof GroupElement) {
                            final Iterator child = ((GroupElement) el).children.iterator();
                            while (child.hasNext()) {
                                final Element child2 = (Element) child.next();
                                final FiiSpannableStringBuilder child_body = Brush.getTextBuilder(child2);
                                if (child_body != null) {
                                    if (blockCounter++ == blockIndex) {
                                        if (child_body != null && end <= child_body.length() && start < end) {
                                            entry.text = SpanUtils.copySpansScaled(child_body, start, end, null, null, 1.0f, true);
                                        }
                                        return entry;
                                    }
                                }
                            }
                        }
                        el = (Element) el.next;
                    }
                }
            }
            return entry;
        }
    }

    public final void release() {
        reset();
        released = true;
    }

    /**
     * Refreshes the name-mode preview under note.storage, creating and caching the entry if it is
     * absent. It trims the same way as getEntry but does no encryption check and adds no marker.
     * It does nothing in sized mode, and a note with null text clears the preview.
     */
    public final void updateEntry(final NoteFile note) {
        if (released) {
            return;
        }
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            PageEntry result = (PageEntry) entries.get(note.storage);
            if (result == null) {
                result = new PageEntry();
                result.key = note.storage;
                entries.put(note.storage, result);
                lruList.addLast(result);
                if (lruList.size > 100) {
                    entries.remove(((PageEntry) lruList.head).key);
                    lruList.remove(lruList.head);
                }
            }
            if (note != null && note.text != null) {
                result.truncated = note.rtl;
                SpanUtils.trimLeadingWhitespace((SpannableStringBuilder) note.text);
                if (note.text.length() > 50) {
                    note.text.delete(50, note.text.length());
                }
                final int newline = TextUtils.indexOf(note.text, '\n');
                if (newline != -1) {
                    note.text.delete(newline, note.text.length());
                }
                result.text = note.text;
                final ParagraphStyle[] pss = (ParagraphStyle[]) result.text.getSpans(0, result.text.length(), ParagraphStyle.class);
                for (ParagraphStyle ps : pss) {
                    result.text.removeSpan(ps);
                }
            } else {
                result.text = null;
            }
        }
    }
}
