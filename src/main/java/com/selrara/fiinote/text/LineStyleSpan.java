/*
 * Draws a horizontal rule at the baseline in place of the span's text, reserving only one pixel of
 * width. A style number picks a single line drawn with pen paints 0-2, a double line or a triple
 * line. The number is read and written as one byte.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class LineStyleSpan extends ReplacementSpan implements SpanMarker, SerializableSpan {
    /**
     * Values 1-3 select a single line and 4 a double one; any other value, including 0 from the
     * protected constructor, draws three lines.
     */
    private int style;

    protected LineStyleSpan() {
    }

    public LineStyleSpan(final int s) {
        this.style = s;
    }

    @Override
    public int getTypeId() {
        return 33;
    }

    @Override
    public int readFrom(final String src, final String dst, final int version,
                        final DataReader reader, final int[] readState /*Not used*/)
            throws IOException {
        this.style = reader.readByte();

        // One byte consumed.
        return 1;
    }

    @Override
    public void writeTo(final DataWriter writer) throws IOException {
        writer.writeLength(style);
    }

    @Override
    public SerializableSpan copy() {
        return new LineStyleSpan(style);
    }

    @Override
    public int getVersion() {
        return 111;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start,
                     final int end, final float x, int y, final int top, final int bottom,
                     final Paint paint) {
        // Draws only when the clip is empty or wider than AppSettings.minFlingVelocity.
        if (!canvas.getClipBounds(RichTextCodec.tempRect) ||
                RichTextCodec.tempRect.width() > AppSettings.minFlingVelocity) {
            if (style != 1 &&
                    style != 2 &&
                    style != 3) {
                if (style == 4) {
                    // Lines run from x 0 to 10000 whatever the span's x. Each further line sits
                    // boldWidth * scale pixels higher, so y 100, boldWidth 2 and scale 1.5 give
                    // lines at 100 and 97.
                    canvas.drawLine(0, y, 10000, y, PaintPool.penPaints[3]);
                    y = (int) (y - AppSettings.load((Context) null).boldWidth * AppSettings.scale);
                    canvas.drawLine(0, y, 10000, y, PaintPool.penPaints[3]);
                } else {
                    canvas.drawLine(0, y, 10000, y, PaintPool.penPaints[3]);
                    y = (int) (y - AppSettings.load((Context) null).boldWidth * AppSettings.scale);
                    // The middle line of the triple rule uses pen paint 4; the outer two use pen
                    // paint 3.
                    canvas.drawLine(0, y, 10000, y,
                            PaintPool.penPaints[4]);
                    y = (int) (y - AppSettings.load((Context) null).boldWidth * AppSettings.scale);
                    canvas.drawLine(0, y, 10000, y, PaintPool.penPaints[3]);
                }
            } else {
                // Styles 1-3 map to pen paint indexes 0-2.
                canvas.drawLine(0, y, 10000, y, PaintPool.penPaints[style - 1]);
            }
        }
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fontMetricsInt) {
        // One pixel wide, so the rule replaces the text without reserving horizontal room for it.
        return 1;
    }
}
