/*
 * Defines how a span is stored in note data: a type id, read and write methods, a copy and a
 * format version.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public interface SerializableSpan {
	int getTypeId();
	/**
	 * Returns the number of bytes consumed; writeTo must emit the same layout.
	 */
	int readFrom(String xmlns,String tag, int idx,DataReader reader,int[] textStyleIndex) throws IOException;
	void writeTo(DataWriter writer) throws IOException;
	SerializableSpan copy();
	int getVersion();
}
