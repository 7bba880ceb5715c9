/*
 * A replacement span that carries a char payload and a size value, and renders as a single U+FFFC
 * glyph. Its serialization matches CharDataBlock: a count, then the chars. getSize and draw both
 * set the text size on the Paint they receive, measuring at 22 × AppSettings.scale and drawing at
 * 0.8 of that in a bold blue with a gray shadow.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class PlaceholderSpan extends ReplacementSpan implements SpanMarker, Clickable, SerializableSpan
{
    public char[] data;
    public int size;

    protected PlaceholderSpan(int size)
    {
        this.size = size;
    }

    private PlaceholderSpan(int size, char[] value)
    {
        this.size = size;
        data = value;
    }

    @Override
    public final int getTypeId()
    {
        return 33;
    }

    @Override
    public final int readFrom(String headerId, String header, int idCount, DataReader stream, int[] factor) throws IOException
    {
        // Shadows the field, so reading leaves the size returned by getVersion unchanged.
        int size = stream.readByte();
        if (size <= 0)
            data = null;
        else
        {
            data = new char[size];
            if (data.length != stream.read(data))
                throw new IOException();
        }
        // Count plus one, so an empty payload returns 1.
        return size + 1;
    }

    @Override
    public final void writeTo(DataWriter stream) throws IOException
    {
        if (data == null || data.length == 0)
            stream.writeLength(0);
        else
        {
            stream.writeLength(data.length);
            stream.write(data);
        }
    }

    @Override
    public final SerializableSpan copy()
    {
        // The copy holds the same char array reference.
        return new PlaceholderSpan(size, data);
    }

    @Override
    public final int getVersion()
    {
        return size;
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        // Changes the caller's Paint before measuring. The width is that of U+FFFC at this size.
        paint.setTextSize(22f * AppSettings.scale);
        return (int) paint.measureText("\uFFFC");
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        // Drawing is skipped under the same narrow-clip condition used by EquationSpan.
        if (!canvas.getClipBounds(RichTextCodec.tempRect) || RichTextCodec.tempRect.width() > AppSettings.strokeWidth)
        {
            paint.setTextSize(22f * AppSettings.scale * 0.8f);
            paint.setColor(0xFF5080E0);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(AppSettings.scale * 2, AppSettings.scale * 1, AppSettings.scale * 1, 0xAA808080);
            // The glyph is drawn 0.8 times smaller than the size used to measure it.
            canvas.drawText("\uFFFC", x, y, paint);
        }
    }

    @Override
    public final int getIndex()
    {
        return 0;
    }

    @Override
    public final void onClick(View view)
    {

    }

}
