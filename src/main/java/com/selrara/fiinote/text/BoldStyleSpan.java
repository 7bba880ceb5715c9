/*
 * Bold span that applies bold to the paint both when measuring and when drawing, so widths match
 * what is drawn. It has no payload: nothing is written, and readFrom reports zero bytes consumed.
 * Its version 110 is the type byte under which the parser recreates it.
 */
package com.selrara.fiinote.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

public final class BoldStyleSpan extends MetricAffectingSpan implements
		UpdateAppearance, SerializableSpan {

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final int readFrom(String file_path, String sdcard_path,int flags,
			DataReader dr,int[] version_ref) {
		return 0;
	}
	@Override
	public final void writeTo(DataWriter dw){

	}
	@Override
	public final SerializableSpan copy() {
		return new BoldStyleSpan();
	}
	@Override
	public final int getVersion() {
		return 110;
	}
	@Override
	public final void updateDrawState(TextPaint ds) {
		updateMeasureState(ds);
	}
	
	@Override
	public final void updateMeasureState(TextPaint paint) {
		// When this preference is on, bold is always faked by the paint instead of by switching
		// typeface.
		boolean fakeBold = NtpPrefs.getInstance().enabled;
		if(fakeBold)
			paint.setFakeBoldText(true);
		else{
			Typeface oldtf = paint.getTypeface();
	        int style = oldtf != null ? oldtf.getStyle() : 0;

	        Typeface tf;
	        style |= Typeface.BOLD;
            if (oldtf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(oldtf, style);
            }

            // Style bits that the created typeface cannot supply are emulated: bold by fake bold,
            // italic by skewing the text.
            int need = style & ~(tf != null ? tf.getStyle() : 0);
            if ((need & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((need & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            if (tf != null) {
    	        paint.setTypeface(tf);
            }
		}
	}
}
