/*
 * A strikethrough span with no serialized payload. Reading consumes nothing and returns 0, and
 * writing emits nothing.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

public class FiiStrikethroughSpan extends StrikethroughSpan implements SerializableSpan
{
    @Override
    public final int getTypeId()
    {
        return 33;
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
        return new FiiStrikethroughSpan();
    }

    @Override
    public final int getVersion()
    {
        return 5;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // Paints in STROKE style are left unchanged, so the line is drawn only on fill or
        // fill-and-stroke passes.
        if (ds.getStyle() != Paint.Style.STROKE)
            ds.setStrikeThruText(true);
    }
}
