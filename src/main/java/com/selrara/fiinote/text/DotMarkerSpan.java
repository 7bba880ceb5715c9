/*
 * Replacement span that draws a filled blue dot in place of its single character and keeps marked,
 * flagged and value state for editing. Its size and dot radius follow the font metrics given at
 * construction or, when those are null, the handwriting cache for the style. readFrom and writeTo
 * share one flag byte. The parser recreates the span under type byte 113, the value getVersion
 * returns.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class DotMarkerSpan extends ReplacementSpan implements SpanMarker ,
		Editable2, SpanProvider, SerializableSpan{

	protected int value;
	protected boolean marked;
	protected boolean flagged;
	/**
	 * Selects the handwriting cache entry used for metrics and zoom when no font metrics were
	 * given.
	 */
	protected final transient int handwriteStyle;
	protected final Paint.FontMetricsInt fontMetrics;

	private static Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(0xff5080e0);
	}

	public DotMarkerSpan(int handwriteStyle,Paint.FontMetricsInt fontMetrics) {
		super();
		this.handwriteStyle = handwriteStyle;
		this.fontMetrics = fontMetrics;
	}
	private DotMarkerSpan(int value,boolean marked,boolean flagged,Paint.FontMetricsInt fontMetrics,int handwriteStyle) {
		super();
		this.value = value;
		this.marked = marked;
		this.flagged = flagged;
		this.fontMetrics = fontMetrics;
		this.handwriteStyle = handwriteStyle;
	}
	@Override
	public final int getTypeId() {
		return 33;
	}
	public final int readFrom(String file_path, String sdcard_path,
			int max_line_width, DataReader dr, int[] version_ref)
					throws IOException {
		// Flag byte layout: 0x01 is marked, 0x02 is flagged, and 0x20 means a three-byte color
		// value follows. The return is 1 without the value and 4 with it.
		int delta = 1;
		int bm = dr.readByte();
		marked = (bm & 0x01) == 1;
		flagged = (bm & 0x02) == 2;
		if((bm & 0x20) == 0x20){
			this.value = AppUtils.readRgb(dr);
			delta += 3;
		}
		return delta;
	}

	public void setOffset(int startOffset) {
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isLocked() {
		return false;
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isMarked() {
		return marked;
	}

	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * The matrix is not used; resetting only clears the value and both flags.
	 */
	public void reset(Matrix stretch) {
		this.value = 0;
		this.marked = false;
		this.flagged = false;
	}

	public final void writeTo(DataWriter dw) throws IOException {
		int bm = (marked ? 1 : 0);
		bm |= flagged ? 2 : 0;
		// A zero value is not written and its bit stays clear, so reading restores zero. Marked
		// and flagged with value 0xff0000 give byte 0x23 followed by the color.
		dw.writeLength(value != 0 ? bm | 0x20 : bm);
		if(value != 0)
			AppUtils.writeMedium(dw, value);
	}

	public void setEnabled(boolean enabled) {
	}

	/**
	 * copy keeps the current state, while createSpan returns a fresh span with cleared state but
	 * the same style and metrics.
	 */
	public SerializableSpan copy() {
		return new DotMarkerSpan(value,marked,flagged,fontMetrics,handwriteStyle);
	}

	public SerializableSpan createSpan() {
		return new DotMarkerSpan(handwriteStyle,fontMetrics);
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setSelected(boolean selected) {
	}

	public final int getVersion() {
		return 113;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		// only drawn when the clip is empty or wider than the threshold
		if(canvas.getClipBounds(RichTextCodec.tempRect)){
			if(RichTextCodec.tempRect.width() <= AppSettings.strokeWidth)
				return;
		}
		Paint.FontMetricsInt metrics;
		float scale;
		if(this.fontMetrics != null)
			metrics = this.fontMetrics;
		else{
			metrics = HandwriteCache.getInstance(handwriteStyle).m;
		}
		int dotSize = getDotSize();
		if(metrics != null){
			// Scale comes either from the stored metrics' top relative to the screen scale or from
			// the cache zoom percent, and is 1 when no metrics are found. getSize uses the same
			// rule, so drawing and measuring agree.
			if(this.fontMetrics != null)
				scale = metrics.top/-23.24f/AppSettings.scale;
			else
				scale = HandwriteCache.getInstance(handwriteStyle).zoomPercent / 100f;
		}
		else scale = 1;

		// The dot is centered half a dot size right of x and above the baseline. dotSize/2 is
		// integer division done before scaling.
		canvas.drawCircle(x+dotSize/2*scale, y-dotSize/2*scale, 3.5f*AppSettings.scale*scale,circlePaint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Paint.FontMetricsInt metrics;
		float scale;
		if(this.fontMetrics != null)
			metrics = this.fontMetrics;
		else{
			metrics = HandwriteCache.getInstance(handwriteStyle).m;
		}
		if(metrics != null){
			if(this.fontMetrics != null)
				scale = metrics.top/-23.24f/AppSettings.scale;
			else
				scale = HandwriteCache.getInstance(handwriteStyle).zoomPercent / 100f;
			// The line's font metrics are replaced with the span's own top and bottom, so the line
			// keeps that height.
			if(fm != null){
				fm.ascent = fm.top = metrics.top;
				fm.descent = fm.bottom = metrics.bottom;
			}
			int rate = AppSettings.lineSpacings[0];
			// Width is the scaled dot plus a share of the line height set by the first
			// line-spacing percentage. Scale 1, dot 24, top -30, bottom 8 and 50 percent give 24 +
			// 19 = 43.
			return (int) (scale*getDotSize()
					+(metrics.bottom-metrics.top)*rate/100f);
		}
		else
			return getDotSize();
	}
	private static int getDotSize() {
		// Rounds to the nearest pixel, so a screen scale of 2 gives 24.
		return (int)(12*AppSettings.scale+.5f);
	}

	public void clearState() {
	}
	
}
