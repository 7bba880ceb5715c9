/*
 * Distinct strings kept in an array that may hold spare slots past count. Their binary form is a
 * two-byte count followed by each string. readFrom and writeTo share a caller-supplied scratch
 * buffer, which needs at least two bytes for the count.
 */
package com.selrara.fiinote.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringList
{
	public String[] items;
	public int count;

	public StringList()
	{
	}
	
	public StringList(String[] array)
	{
		if(array!=null)
		{
			items=array;
			count=array.length;
		}
	}
	public final void readFrom(InputStream in,byte[] buf)throws IOException
	{
		// Both count bytes must arrive in this single read, or an IOException is thrown.
		if(2!=in.read(buf,0,2))
		{
			 throw new IOException();
		}
		short len=AppUtils.readShort(buf,0);
		if(len==0)
		{
			count=0;
			return;
		}
		String[] items=new String[len];
		for(int n=0;n<len;n++)
		{
			items[n]=AppUtils.readShortString(in, buf);
		}
		this.items=items;
		this.count=len;
	}

	public final void writeTo(OutputStream out, byte[] buf) throws IOException
	{
		AppUtils.putShort(buf,0,(short)count);
		out.write(buf,0,2);
		if(count==0)
			return;
		for(int n=0;n<count;n++)
		{
			AppUtils.writeString(out, items[n],buf);
		}
	}
	
	public final boolean contains(String key)
	{
		if(count==0)return false;
		for(int n=0;n<count;n++)
			if(items[n].equals(key))
				return true;
		return false;
	}
	
	public final String[] toArray()
	{
		if(count==0||items==null)return null;
		// When there are no spare slots it returns the backing array itself; when the list is
		// empty it returns null.
		if(count==items.length)return items;
		String[] array=new String[count];
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				array[i] = items[i];
			}			
		}
		return array;
	}
	
	/**
	 * The first add replaces items without a duplicate check. Later adds skip duplicates and grow
	 * the array by three, so a full one-slot array becomes four.
	 */
	public final boolean add(String version)
	{
		if(count==0)
		{
			items=new String[]{version};
			count=1;
			return true;
		}
		if(contains(version))return false;
		if(count==items.length)
		{
			String[] array=new String[count+3];
			System.arraycopy(items, 0, array, 0, count);
			items=array;
		}
		items[count]=version;
		count++;
		return true;
	}
}
