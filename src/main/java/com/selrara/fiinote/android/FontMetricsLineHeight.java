/*
 * Sets a line's font metrics from the paint's text size, scaled against a base of 22 times the
 * display scale; the overload without a paint leaves the metrics untouched.
 */
package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

import com.selrara.fiinote.fileops.AppSettings;

final class FontMetricsLineHeight implements LineHeightSpan.WithDensity {
	public FontMetricsLineHeight() {
		
	}

	@Override
	public final void chooseHeight(CharSequence text, int start, int end, int top,
			int bottom, Paint.FontMetricsInt fm) {
		
	}

	@Override
	public final void chooseHeight(CharSequence text, int start, int end, int top,
			int bottom, Paint.FontMetricsInt fm, TextPaint paint) {
		float ratio=paint.getTextSize()/(22f*AppSettings.scale);
		fm.ascent=(int) ((-23.24f*AppSettings.scale) *ratio+0.5f);
		fm.top = -(int) ((29.20f*AppSettings.scale) *ratio+0.5f);
		// Example: at scale 2 with text size 44 the ratio is 1, ascent is -45 and top is -58, so
		// descent and bottom both become 13.
		fm.descent=fm.bottom = fm.ascent-fm.top;
	}

}
