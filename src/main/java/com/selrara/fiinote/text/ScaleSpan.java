/*
 * Scales text size and stores the factor as one percent byte. Measuring multiplies the paint's
 * current size. Drawing instead sets an absolute size: the base 22-unit size times this scale
 * times measuredScale, or times the current hint's scale when measuredScale is zero. readFrom
 * takes measuredScale from idx unless the span was built as fixed.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class ScaleSpan extends MetricAffectingSpan implements UpdateAppearance, SerializableSpan {
	public float scale;
	/**
	 * Zero means unset, so drawing falls back to AppSettings.currentHint.
	 */
	private transient float measuredScale;
	private transient boolean fixed;

	public ScaleSpan(float scale){
		this.scale = scale;
	}

	/**
	 * Example: 150 gives a scale of 1.5.
	 */
	public ScaleSpan(int percent){
		scale = percent/100f;
	}

	/**
	 * Fixed spans keep measuredScale when they are read.
	 */
	protected ScaleSpan(boolean fixed){
		this.fixed = fixed;
	}

	@Override
	public final int getTypeId()
	{
		return 34;
	}

	@Override
	public final int readFrom(String xmlns,String tag, int idx,DataReader reader,int[] textStyleIndex) throws IOException
	{
		// Percent byte. Example: 150 becomes 1.5. idx is also a percent.
		scale = reader.readByte()/100f;
		if(!fixed)
			measuredScale = idx/100f;
		return 1;
	}

	public final void setMeasuredScale(float scale){
		this.measuredScale = scale;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException{
		writer.writeLength(getPercent());
	}

	@Override
	public final SerializableSpan copy(){
		return new ScaleSpan(scale);
	}

	
	@Override
	public final int getVersion()
	{
		return 115;
	}

	public final int getPercent(){
		// Rounds to the nearest percent. Example: 0.333 gives 33.
		return (int)(100f*scale+0.5f);
	}

	@Override
	public void updateDrawState(TextPaint tp){
		// With neither a measured scale nor a current hint, the size is left unchanged. Example:
		// AppSettings.scale 2, scale 1.5 and measuredScale 1 give 66.
		if(measuredScale != 0 || AppSettings.currentHint != null)
			tp.setTextSize(22.0f*AppSettings.scale*scale*(measuredScale!=0 ? measuredScale : AppSettings.currentHint.getScale(0)));
	}

	@Override
	public void updateMeasureState(TextPaint tp){
		// Relative to the size already set, so nested spans multiply.
		tp.setTextSize(tp.getTextSize()*scale);
	}
}
