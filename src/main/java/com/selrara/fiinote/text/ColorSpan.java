/*
 * Colors text with a stored color and serializes that color as 3 RGB bytes.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class ColorSpan extends CharacterStyle implements UpdateAppearance, SerializableSpan {
	public int color;
	
	protected ColorSpan(){}
	
	public ColorSpan(int color){
		this.color=color;
	}

	@Override
	public final int getTypeId()
	{
		return 34;
	}

	@Override
	public final int readFrom(String xmlns, String tag, int idx, DataReader reader, int[] textStyleIndex) throws IOException
	{
		int consumed=0;
		color = AppUtils.readRgb(reader);
		// The color is the 3 RGB bytes read just above.
		consumed+=3;//rgb
		return consumed;
	}
	
	@Override
	public final void writeTo(DataWriter writer) throws IOException{
		// Writes the counterpart of readFrom, so the layout is the same 3 bytes.
		AppUtils.writeMedium(writer, color);
	}

	@Override
	public final SerializableSpan copy()
	{
		return new ColorSpan(color);
	}

	@Override
	public final int getVersion()
	{
		return 2;
	}
	
	@Override
	public final void updateDrawState(TextPaint tp) {
        // Opaque black is applied only over paint that is already black, so it never hides another
        // color. Example: black over red keeps red. Any other color is always set.
        if(color != 0xff000000 || tp.getColor()==0xff000000)// black only replaces black
	        tp.setColor(color);
    }


}
