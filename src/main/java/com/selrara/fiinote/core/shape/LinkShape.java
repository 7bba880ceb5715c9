/*
 * Adds a target string and three byte-sized style values to a PolyShape, and copies, swaps and
 * serialises them after the base shape data. write and read must keep the same order: base record,
 * target, then colorIndex, lineWidth and fillStyle. The static helpers split a target at its first
 * "::" into a prefix and a suffix. setStrokeWidth does nothing, so the stroke width keeps the
 * value set at construction.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

/**
 * A {@link PolyShape} carrying a target string and three style values;
 * stroke width changes are ignored.
 * 
 */
public final class LinkShape extends PolyShape {

    public String target;
    public int colorIndex;
    public int lineWidth;
    public int fillStyle;
    /**
     * Not copied by duplicate or swapWith, and not serialised.
     */
    public transient boolean hidden;

    public LinkShape(int type, int color, float[] points, Path path) {
        super(type, color, 0.0F, -1, points, true, path, false);
    }

    public LinkShape() {
        strokeWidth = 0.f;
        styleFlags = -1;
    }

    /**
     * Example: "a::b" gives stripFilePrefix("a"), "::b" gives an empty string, and a url without
     * "::" comes back unchanged and unstripped.
     */
    public static String extractPrefix(String url) {
        final int idx = url.indexOf("::");
        if (-1 != idx) {
            if (0 == idx) {
                url = "";
            } else {
                url = AppUtils.stripFilePrefix(url.substring(0, idx));
            }
        }
        return url;
    }

    public static String extractSuffix(String url) {
        final int idx = url.indexOf("::");
        String suffix = null;
        // Null when there is no "::" or when it is at the very start or end: "a::b" gives "b",
        // while "a::" and "::b" give null.
        if (-1 != idx && 0 != idx && idx != url.length() - 2) {
            suffix = url.substring(idx + 2);
        }
        return suffix;
    }

    @Override
    public void setStrokeWidth(float w) {}

    @Override
    public Element duplicate(Context c, String page_id, String oldId) {
        // A new points array, bounds and path are made so the copy shares none of them with this
        // shape; only the first pointCount points are copied.
        final LinkShape out = new LinkShape(type, color, new float[pointCount], new Path(path));
        out.pointCount = pointCount;
        out.bounds = new RectF(bounds);
        out.matrix.set(matrix);
        out.locked = locked;
        System.arraycopy(points, 0, out.points, 0, pointCount);

        out.target = target;
        out.colorIndex = colorIndex;
        out.lineWidth = lineWidth;
        out.fillStyle = fillStyle;
        return out;
    }

    @Override
    public void swapWith(Element src) {
        // Swaps the base fields first, then the link fields.
        super.swapWith(src);
        LinkShape ms = (LinkShape) src;
        int tmp = fillStyle;
        fillStyle = ms.fillStyle;
        ms.fillStyle = tmp;

        tmp = colorIndex;
        colorIndex = ms.colorIndex;
        ms.colorIndex = tmp;

        tmp = lineWidth;
        lineWidth = ms.lineWidth;
        ms.lineWidth = tmp;

        String tmps = target;
        target = ms.target;
        ms.target = tmps;
    }

    @Override
    public void write(DataWriter writer, float[] buffer) throws IOException {
        super.write(writer, buffer);

        writer.writeString(target);
        writer.writeLength(colorIndex);
        writer.writeLength(lineWidth);
        writer.writeLength(fillStyle);
    }

    @Override
    public void read(String bookId, String page_id, DataReader reader, int version, boolean readOnly, LoadRequest r, float[] rect, int flags, Paint.FontMetricsInt buffer) throws IOException {
        super.read(bookId, page_id, reader, version, readOnly, r, rect, flags, buffer);

        // Must match write: a short string followed by three single bytes.
        target = reader.readShortString();
        colorIndex = reader.readByte();
        lineWidth = reader.readByte();
        fillStyle = reader.readByte();
    }
}
