/*
 * A paragraph alignment span whose serialized form is a single value. readFrom maps 0 to normal, 1
 * to opposite and anything else to center, and writeTo maps back in the same way.
 */
package com.selrara.fiinote.text;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class FiiAlignmentSpan implements AlignmentSpan, SerializableSpan
{
    public Layout.Alignment alignment;

    /**
     * Leaves alignment null until readFrom sets it. A null alignment would be written as 2.
     */
    protected FiiAlignmentSpan()
    {
    }

    public FiiAlignmentSpan(Layout.Alignment mAlignment)
    {
        alignment = mAlignment;
    }

    @Override
    public final int getTypeId()
    {
        return 33;
    }

    @Override
    public final int readFrom(String headerId, String header, int charCount, DataReader stream, int[] factor) throws IOException
    {
        int u8 = stream.readByte();
        alignment = u8 == 0 ? Layout.Alignment.ALIGN_NORMAL : (u8 == 1 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER);
        // One field read, so 1 is returned.
        return 1;
    }

    @Override
    public final void writeTo(DataWriter stream) throws IOException
    {
        stream.writeLength(alignment == Layout.Alignment.ALIGN_NORMAL ? 0 : (alignment == Layout.Alignment.ALIGN_OPPOSITE ? 1 : 2));
    }

    @Override
    public final SerializableSpan copy()
    {
        return new FiiAlignmentSpan(alignment);
    }

    @Override
    public final int getVersion()
    {
        return 1;
    }

    @Override
    public final Layout.Alignment getAlignment()
    {
        return alignment;
    }

}
