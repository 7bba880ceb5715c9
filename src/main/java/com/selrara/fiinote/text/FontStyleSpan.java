/*
 * Marker span variant, constructed by passing 4 to the MarkerSpan constructor, that stores bold
 * and underline flags and an optional three-byte extra value. It uses the same one-byte flag
 * layout as DotMarkerSpan. copy and duplicate both return a new span carrying the same fields, and
 * version 119 is the type byte the parser uses to recreate it.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class FontStyleSpan extends MarkerSpan {
	public FontStyleSpan(int handwriteStyle,Paint.FontMetricsInt fontMetrics) {
		super(4,handwriteStyle,fontMetrics);
	}
	private FontStyleSpan(int bgColor,boolean marked,boolean flagged
			,Paint.FontMetricsInt fontMetrics,int handwriteStyle) {
		super(4,bgColor,marked,flagged,fontMetrics,handwriteStyle);
	}
	@Override
	public final int readFrom(String file_path, String sdcard_path,
			int max_line_width, DataReader dr, int[] version_ref)
			throws IOException {
		int delta = 1;
		int bm = dr.readByte();
		bold = (bm & 0x01) == 1;
		underline = (bm & 0x02) == 2;
		if((bm & 0x20) == 0x20){
			this.extra = AppUtils.readRgb(dr);
			delta += 3;
		}
		return delta;
	}

	@Override
	public final void writeTo(DataWriter dw) throws IOException {
		int bm = (bold ? 1 : 0);
		bm |= underline ? 2 : 0;
		// The extra value is written only when nonzero, so zero reads back as zero and the record
		// is one byte instead of four.
		dw.writeLength(extra != 0 ? bm | 0x20 : bm);
		if(extra != 0)
			AppUtils.writeMedium(dw, extra);
	}

	@Override
	public final SerializableSpan copy() {
		return getBitmapHeight();
	}

	@Override
	public final int getVersion() {
		return 119;
	}

	@Override
	public final MarkerSpan duplicate() {
		return getBitmapHeight();
	}
	
	private FontStyleSpan getBitmapHeight() {
		return new FontStyleSpan(extra,bold,underline,fontMetrics,styleId);
	}

}
