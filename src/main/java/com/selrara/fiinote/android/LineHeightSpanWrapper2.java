/*
 * Wraps a density-aware line-height span and forwards both chooseHeight calls to it unchanged; as
 * a NoCopySpan it is left out when Android copies spans into new text.
 */
package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.NoCopySpan;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

public final class LineHeightSpanWrapper2 implements NoCopySpan,LineHeightSpan.WithDensity, LineHeightWrapper {
	private final LineHeightSpan.WithDensity delegate;
	public LineHeightSpanWrapper2(LineHeightSpan.WithDensity delegate) {
		this.delegate=delegate;
	}
	/**
	 * Returns the wrapped span itself rather than this wrapper.
	 */
	public final Object getSpan() {
		return this.delegate;
	}

	/**
	 * Keeps no builder, so attaching it to a builder changes nothing.
	 */
	public final void onAttach(FiiSpannableStringBuilder b) {
		
	}
	public final void chooseHeight(CharSequence text, int start, int end,
			int spanstartv, int v, Paint.FontMetricsInt fm) {
		this.delegate.chooseHeight(text, start, end, spanstartv, v, fm);
	}
	public final void chooseHeight(CharSequence text, int start, int end,
			int top, int v, Paint.FontMetricsInt fm, TextPaint paint) {
		this.delegate.chooseHeight(text, start, end, top, v, fm, paint);
	}
}
