/*
 * Character span that sets the text paint color from a public, mutable field, which the eyedropper
 * prompt changes in place.
 */
package com.selrara.fiinote.draw;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

final class TextColorSpan extends CharacterStyle implements UpdateAppearance,
		SpanMarker {
	public TextColorSpan(int color) {
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(this.color);
	}

	public int color;
}
