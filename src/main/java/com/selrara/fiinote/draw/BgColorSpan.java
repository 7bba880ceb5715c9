package com.selrara.fiinote.draw;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

final class BgColorSpan extends CharacterStyle implements UpdateAppearance,
		SpanMarker {
	/**
	 * Creates a {@link BgColorSpan} from a color integer.
	 * 
	 * @param color
	 *            A color value in the form 0xAARRGGBB. Pass
	 *            {@link Color#TRANSPARENT} for no background color.
	 */
	public BgColorSpan(int color) {
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.bgColor = this.color;
	}

	/**
	 * Public and mutable so the eyedropper can recolor the existing span in place.
	 */
	public int color;
}
