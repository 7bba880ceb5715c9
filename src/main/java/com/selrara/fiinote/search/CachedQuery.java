/*
 * Holds one cached text-search result, the scan time plus the matched note names, and reads or
 * writes it as a long, an int count, then one string per name.
 */
package com.selrara.fiinote.search;

import com.selrara.fiinote.io.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CachedQuery {

    long timestamp;

    String[] matchedNames;

    public final void readFrom(InputStream in, byte[] truncBuf) throws IOException {
        this.timestamp = AppUtils.readLong(in, truncBuf);
        int count = AppUtils.readInt(in, truncBuf);
        this.matchedNames = new String[count];
        for (int i = 0; i < count; i++) {
            this.matchedNames[i] = AppUtils.readString(in);
        }
    }

    /**
     * Fields go out in the order readFrom reads them; matchedNames must be non-null.
     */
    public final void writeTo(OutputStream out, byte[] truncBuf) throws IOException {
        AppUtils.writeLong(out, this.timestamp, truncBuf);
        AppUtils.writeInt(out, this.matchedNames.length, truncBuf);
        for (int i = 0; i < this.matchedNames.length; i++) {
            AppUtils.writeShortString(out, this.matchedNames[i]);
        }
    }
}
