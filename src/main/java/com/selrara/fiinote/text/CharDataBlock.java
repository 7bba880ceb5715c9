/*
 * A serializable span that holds an optional char payload together with a fixed size value.
 * readFrom fills the payload from a count-prefixed stream, and writeTo writes it back in the same
 * order. The size field is set only by the constructors and is returned by getVersion.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class CharDataBlock implements SerializableSpan
{
    public char[] data;
    public int size;

    protected CharDataBlock(int size)
    {
        this.size = size;
    }

    private CharDataBlock(int size, char[] value)
    {
        data = value;
        this.size = size;
    }

    @Override
    public final int getTypeId()
    {
        return 33;
    }

    @Override
    public final int readFrom(String headerId, String header, int idCount, DataReader stream, int[] factor) throws IOException
    {
        // This local shadows the field, so reading never changes the size that getVersion returns.
        int size = stream.readByte();
        // A zero or negative count means no payload, and writeTo writes 0 for both null and empty
        // data.
        if (size <= 0)
            data = null;
        else
        {
            data = new char[size];
            if (data.length != stream.read(data))
                throw new IOException();
        }
        // Returns the count plus one. An empty block gives 1, and a 4-char payload gives 5.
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
        // The copy holds the same array reference, not a fresh array.
        return new CharDataBlock(size, data);
    }

    @Override
    public final int getVersion()
    {
        return size;
    }
}
