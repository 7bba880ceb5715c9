/*
 * Shifts the baseline by half the font ascent, down for position 2 and up otherwise, and stores
 * the position as one byte. Measuring and drawing apply the same shift, so layout and painting
 * agree.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class ScriptSpan extends MetricAffectingSpan implements SerializableSpan {
	public int position;// 2: shifted down, otherwise shifted up

	protected ScriptSpan(){
	}

	public ScriptSpan(int position){
		this.position = position;
	}
	@Override
	public final int getTypeId()
	{
		return 34;
	}

	@Override
	public final int readFrom(String xmlns, String tag, int idx, DataReader reader, int[] textStyleIndex) throws IOException
	{
		int consumed = 0;
		// A single byte holds the position, and 1 byte is reported consumed.
		position = reader.readByte();
		consumed++;// position
		return consumed;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException
	{
		writer.writeLength(position);
	}

	@Override
	public final SerializableSpan copy()
	{
		return new ScriptSpan(position);
	}

	@Override
	public final int getVersion()
	{
		return 107;
	}

	@Override
	public void updateDrawState(TextPaint tp){
		// ascent() is negative. Example: an ascent of -20 gives a shift of +10 (down) for position
		// 2, and -10 (up) otherwise.
		if(position == 2){
			tp.baselineShift -= (int)(tp.ascent() / 2.0f);
		}else{
			tp.baselineShift += (int)(tp.ascent() / 2.0f);
		}
	}

	@Override
	public void updateMeasureState(TextPaint tp){
		// Mirrors updateDrawState so that measured and drawn positions match.
		if(position == 2){
			tp.baselineShift -= (int)(tp.ascent() / 2.0f);
		}else{
			tp.baselineShift += (int)(tp.ascent() / 2.0f);
		}
	}
}
