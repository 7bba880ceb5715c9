/*
 * Replacement span that draws either a bitmap from IconCache chosen by imageId or, when count is
 * positive, a "(n)" label in the link color. It takes its size from its own font metrics, or from
 * the HandwriteCache entry for styleId when it has none. getSize and draw derive the same scale,
 * so the reserved width fits what is painted. It is serialized as an image byte, a flags byte (0x1
 * bold, 0x2 underline, 0x20 color follows) and an optional 3-byte color. The Editable2 setters map
 * marked to bold, flagged to underline and value to extra.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class MarkerSpan extends ReplacementSpan implements SpanMarker,
		Editable2, SerializableSpan {

	public int imageId;
	/**
	 * Transient, so it is not serialized; it is the HandwriteCache key used when fontMetrics is
	 * null.
	 */
	protected final transient int styleId;
	/**
	 * Color value, written only when nonzero.
	 */
	protected int extra;
	protected boolean bold;
	protected boolean underline;
	/**
	 * When positive, replaces the icon with a "(count)" text label in both draw and getSize.
	 */
	public transient int count;
	public transient String label;

	protected final Paint.FontMetricsInt fontMetrics;

	public MarkerSpan(int imageId, int styleId, FontMetricsInt fontMetrics) {
		this.imageId = imageId;
		this.styleId = styleId;
		this.fontMetrics = fontMetrics;
	}

	public MarkerSpan(int imageId, int color, boolean bold, boolean underline,
			FontMetricsInt fontMetrics, int styleId) {
		this.imageId = imageId;
		extra = color;
		this.bold = bold;
		this.underline = underline;
		this.fontMetrics = fontMetrics;
		this.styleId = styleId;
	}

	protected MarkerSpan(int styleId, FontMetricsInt fontMetrics) {
		this.styleId = styleId;
		this.fontMetrics = fontMetrics;
	}

	/**
	 * Unlike writeTo, this also carries the transient count and label into the copy.
	 */
	public MarkerSpan duplicate() {
		MarkerSpan r = new MarkerSpan(imageId, extra, bold, underline,
				fontMetrics, styleId);
		r.count = count;
		r.label = label;
		return r;
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public int readFrom(String xmlns, String tag, int idx,
			DataReader reader, int[] textStyleIndex) throws IOException {
		// Totals 2 bytes (image and flags), or 5 when a color follows.
		int consumed = 0;
		imageId = reader.readByte();
		consumed++;// image type
		int flags = reader.readByte();
		consumed++;// flags
		bold = (flags & 0x1) == 0x1;
		underline = (flags & 0x2) == 0x2;
		if ((flags & 0x20) == 0x20) {
			this.extra = AppUtils.readRgb(reader);
			consumed += 3;// extra
		}
		return consumed;
	}

	@Override
	public int getVersion() {
		return 116;
	}

	// icon height in pixels
	private static int getBitmapHeight() {
		// Rounds to the nearest pixel. Example: a scale of 2 gives 35.2 + 0.5, which truncates to
		// 35.
		return (int) (0.5f + AppSettings.scale * 17.6f);
	}

	public final void setCount(int count) {
		this.count = count;
	}

	@Override
	public void writeTo(DataWriter writer) throws IOException {
		writer.writeLength(imageId);
		int flags = 0;
		if (bold)
			flags |= 0x1;
		if (underline)
			flags |= 0x2;
		if (extra != 0)
			flags |= 0x20;
		writer.writeLength(flags);
		if (extra != 0)
			AppUtils.writeMedium(writer, extra);
	}

	@Override
	public SerializableSpan copy() {
		return duplicate();
	}

	/**
	 * Shared by every instance; setScale in draw overwrites it before each use.
	 */
	private static Matrix tempMatrix = new Matrix();

	@Override
	public void draw(Canvas canvas, CharSequence text, int start,
			int end, float x, int top, int y, int bottom, Paint paint) {
		// Skips painting when the clip is no wider than the stroke width.
		if (canvas.getClipBounds(RichTextCodec.tempRect)
				&& RichTextCodec.tempRect.width() <= AppSettings.strokeWidth)
			return;

		FontMetricsInt metrics = this.fontMetrics != null ? this.fontMetrics
				: HandwriteCache.getInstance(styleId).m;
		if (count > 0) {
			float scale = 1;
			if (metrics != null)
				scale = this.fontMetrics != null ? metrics.top / -23.24f
						/ AppSettings.scale : HandwriteCache
						.getInstance(styleId).zoomPercent / 100f;
			// 70% of the base 22-unit text size, times the font scale.
			paint.setTextSize((scale * (22.0f * AppSettings.scale)) * 0.7f);
			paint.setColor(AppSettings.load((Context) null).linkColor);
			canvas.drawText(new StringBuilder().append("(").append(count)
					.append(")").toString(), x, y, paint);
		} else {
			IconCache icons = IconCache.getInstance(null);
			if (icons != null) {
				Bitmap b = icons.getBitmap(imageId);
				if (b != null) {
					int height = MarkerSpan.getBitmapHeight();
					// Maps the bitmap's own height onto the target icon height.
					float scale = (float) height / b.getHeight();
					if (metrics != null) {
						float sy = 1;
						if (this.fontMetrics != null)
							sy = metrics.top / -23.24f / AppSettings.scale;
						else
							sy = HandwriteCache.getInstance(styleId).zoomPercent / 100f;
						scale *= sy;
						tempMatrix.setScale(scale, scale);
						// Lifts the icon above the baseline by half its height plus 8.8 scaled
						// units, and that lift also grows with the font scale.
						tempMatrix.postTranslate(x,
								y - sy * (height / 2 + 8.8f * AppSettings.scale));
					} else {
						tempMatrix.setScale(scale, scale);
						tempMatrix.postTranslate(x, y - (height / 2 + 8.8f * AppSettings.scale));
					}
					canvas.drawBitmap(b, tempMatrix, PaintPool.smoothPaint);
				}
			}
		}
	}

	@Override
	public final boolean isEditable() {
		return false;
	}

	@Override
	public final void setOffset(int pos) {

	}

	/**
	 * The matrix is not used; only color, bold and underline are cleared.
	 */
	@Override
	public final void reset(Matrix matrix) {
		extra = 0;
		bold = false;
		underline = false;
	}

	@Override
	public final void setFlagged(boolean flag) {
		underline = flag;
	}

	@Override
	public final void setMarked(boolean flag) {
		bold = flag;
	}

	@Override
	public final void setEnabled(boolean flag) {

	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final void setValue(int value) {
		extra = value;
	}

	@Override
	public final boolean isMarked() {
		return bold;
	}

	@Override
	public final boolean isFlagged() {
		return underline;
	}

	@Override
	public final void setSelected(boolean flag) {
	}

	@Override
	public final void clearState() {
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start,
			int end, FontMetricsInt fm) {
		FontMetricsInt metrics = this.fontMetrics != null ? this.fontMetrics
				: HandwriteCache.getInstance(styleId).m;
		if (metrics != null) {
			float scale = this.fontMetrics != null ? metrics.top / -23.24f
					/ AppSettings.scale : HandwriteCache
					.getInstance(styleId).zoomPercent / 100f;
			if (fm != null) {
				// Forces the line's metrics to the span's own, so the line gets the same height as
				// the font it mimics.
				fm.ascent = fm.top = metrics.top;
				fm.bottom = fm.descent = metrics.bottom;
			}
			if (count > 0) {
				paint.setTextSize(scale * (AppSettings.scale * 22.0f) * 0.7f);
				// Label width plus a gap equal to the line height times lineSpacings[0] percent.
				// Example: top -30, bottom 10 and 50% add 20 pixels.
				return (int) (paint.measureText(new StringBuilder("(")
						.append(count).append(")").toString())
						+ (metrics.bottom - metrics.top)
								* AppSettings.lineSpacings[0] / 100f);
			} else
				return (int) (scale * MarkerSpan.getBitmapHeight() + (metrics.bottom - metrics.top)
						* AppSettings.lineSpacings[0] / 100f);
		} else {
			// With no metrics, there is no gap and no font scale.
			if (count > 0) {
				paint.setTextSize(AppSettings.scale * 22.0f * 0.7f);
				return (int) paint
						.measureText(new StringBuilder("(").append(count)
								.append(")").toString());
			} else
			return MarkerSpan
					.getBitmapHeight();
		}
	}

}
