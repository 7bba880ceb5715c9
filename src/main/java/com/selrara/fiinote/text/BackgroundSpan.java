/*
 * Character style that paints a text background from a stored RGB color and can swap black text
 * for a configured light color. It has a compact binary form that the rich text parser reads under
 * type byte 12.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class BackgroundSpan extends CharacterStyle 
implements SerializableSpan {

	public int bgColor;
	public boolean autoColor;

	protected BackgroundSpan() {

	}

	public BackgroundSpan(int color,boolean autoColor) {
		bgColor = color;
		this.autoColor = autoColor;
	}

	public final int getTypeId() {
		return 33;
	}

	/**
	 * Returns four as the consumed count for the caller's length check: the color counts as three,
	 * as DotMarkerSpan counts it, plus one flag byte.
	 */
	public final int readFrom(String file_path, String sdcard_path,
			int max_line_width, DataReader dr, int[] version_ref) throws IOException {
		bgColor = AppUtils.readRgb(dr);
		autoColor = dr.readByte() != 0;
		return 4;
	}

	public final void writeTo(DataWriter dw) throws IOException {
		AppUtils.writeMedium(dw,bgColor);
		dw.writeLength(autoColor ? 1 : 0);
	}

	@Override
	public final SerializableSpan copy() {
		return new BackgroundSpan(bgColor,autoColor);
	}

	@Override
	public final int getVersion() {
		return 12;
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		// The stored alpha is ignored and replaced with 0xc0, so 0x123456 paints as 0xc0123456.
		ds.bgColor = 0xc0000000 | (bgColor & 0xffffff);
		if(autoColor && ds.getColor() == Color.BLACK){
			AppSettings settings = AppSettings.load((Context) null);
			ds.setColor(settings.whiteColor);
		}
	}

}
