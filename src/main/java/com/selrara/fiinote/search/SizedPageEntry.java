/*
 * A preview that is also keyed by text block number and a start-to-end character range.
 */
package com.selrara.fiinote.search;

public final class SizedPageEntry
        extends PageEntry {
    public int type;
    public int start;
    public int end;
}
