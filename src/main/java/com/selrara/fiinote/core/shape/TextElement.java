/*
 * Stores a text string, an integer position pair and an optional matrix as element type 61, which
 * carries a group label through write and read. write sends a size, the position divided by
 * AppSettings.scale, a flag byte, the matrix only when it is not identity, and then the text. read
 * takes them back in that order and multiplies the position by the scale. Moves, transforms and
 * swaps do nothing, and duplicate returns null.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

/**
 * Label record of a {@link GroupElement}; it is only read and written and
 * ignores moves and transforms.
 */
public final class TextElement extends Element {

    public Matrix transform = new Matrix();
    public int top;
    public int left;
    public String text;

    public TextElement() { super(61); }

    @Override public void translate(float dx, float dy) {}
    @Override public void transform(float scale, float degrees, float dx, float dy, float px, float py, Matrix reusedMatrix) {}

    @Override
    public void swapWith(Element src) {}

    @Override
    public void write(DataWriter writer, float[] buffer) throws IOException {
        // Flag bit 2 means a matrix follows.
        final int flags = transform.isIdentity() ? 0 : 2;

        // Size is the text length plus 4, plus 18 more when a matrix is written: text of length 5
        // with a rotation gives 27.
        int size = text.length() + 4;
        if (2 == (flags & 2)) {
            size += 18;
        }

        writer.writeLength(size);

        // Stored unscaled and truncated: left 101 at scale 2 is written as 50 and read back as
        // 100.
        writer.writeLength((int) (left / AppSettings.scale));
        writer.writeLength((int) (top / AppSettings.scale));
        writer.writeLength(flags);

        if (2 == (flags & 2)) {
            writeMatrix(writer, transform, buffer);
        }

        writer.writeString(text);
    }

    @Override
    public void read(String bookId, String page_id, DataReader reader, int version, boolean readOnly, LoadRequest r, float[] rect, int flags, Paint.FontMetricsInt buffer) throws IOException {
        // record size, not needed
        reader.readByte();

        left = (int) (reader.readByte() * AppSettings.scale);
        top = (int) (reader.readByte() * AppSettings.scale);
        // The flags parameter is reused to hold the flag byte read here.
        flags = reader.readByte();

        if (2 == (flags & 2)) {
            readMatrix(reader, transform, rect);
        }
        text = reader.readShortString();
    }

    @Override
    public float[] getMatrixValues() {
        return null;
    }

    @Override
    public Element duplicate(Context c, String page_id, String name) {
        return null;
    }
}
