/*
 * An underline span with no serialized payload. Reading consumes nothing and returns 0, and
 * writing emits nothing.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

public class FiiUnderlineSpan extends UnderlineSpan implements SerializableSpan
{
    @Override
    public final int getTypeId()
    {
        return 34;
    }

    @Override
    public final int readFrom(String headerId, String header, int charCount, DataReader stream, int[] factor)
    {
        return 0;
    }

    @Override
    public final void writeTo(DataWriter stream)
    {

    }

    @Override
    public final SerializableSpan copy()
    {
        return new FiiUnderlineSpan();
    }

    @Override
    public final int getVersion()
    {
        return 6;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // Paints in STROKE style are left unchanged, so the underline is drawn only on non-stroke
        // passes.
        if (ds.getStyle() != Paint.Style.STROKE)
            ds.setUnderlineText(true);
    }
}
