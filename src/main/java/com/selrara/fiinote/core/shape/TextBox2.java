/*
 * A rich-text box shape: spanned text is laid out inside a width by height rectangle, and a matrix
 * places that rectangle on the page. Moves and transforms edit the matrix, and then the bounds and
 * outline path are recomputed from the local rectangle, which lies left of the origin when the box
 * is mirrored. The text layout is cached and rebuilt only when scale or width changes;
 * invalidateScale and clearLayout force a rebuild. On disk the box stores its size, a flag value,
 * an optional matrix and the spans.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.SpanEditableFactory;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.text.RichTextCodec;

import java.io.IOException;

public final class TextBox2 extends Element {
	/**
	 * Shared by every box; getLayout resets its text size and colors before each rebuild.
	 */
	private static final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public FiiSpannableStringBuilder text;
	public int width, height;
	public boolean mirrored, outlined;
	public Matrix transform = new Matrix();
	public Path outline = new Path();
	private transient Layout cachedLayout;
	private transient float cachedScale;
	private transient int cachedWidth;

	public TextBox2(Path path) {
		super(40);
		this.outline = path == null ? new Path() : path;
	}

	private void updateOutline() {
		outline.rewind();
		if (mirrored)
			outline.addRect(-width, 0, 0, height, Path.Direction.CCW);
		else
			outline.addRect(0, 0, width, height, Path.Direction.CCW);
		outline.transform(transform);
	}

	public final android.text.Layout getLayout(float scale, boolean showControl, int lineScaleIndex) {
		// With scale 1.5 and width 200, the text is laid out 300 px wide at a text size of 22 *
		// AppSettings.scale * 1.5; a second call with the same values returns the cached layout.
		if ((this.cachedScale != scale) || (this.cachedWidth != this.width)) {
			TextBox2.paint.linkColor = AppSettings.load((Context) null).linkColor;
			this.cachedScale = scale;
			this.cachedWidth = this.width;
			TextBox2.paint.setTextSize(22.0F * AppSettings.scale * scale);
			TextBox2.paint.setColor(PaintPool.blackColor);
			// Text that lacks a line height span gets the shared default span before layout.
			if (this.text.getLineHeight() == null) {
				this.text.setLineHeight(SpanEditableFactory.lineHeightSpan);
			}
			this.cachedLayout = MyStaticLayout.newStaticLayout(this.text, TextBox2.paint, (int) (this.cachedWidth * scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[lineScaleIndex], 0.0F, true, showControl);
		}
		return this.cachedLayout;
	}

	@Override
	public final Element duplicate(Context activity, String srcFolder, String dstFolder) {
		TextBox2 c = new TextBox2(new Path(this.outline));
		c.text = SpanUtils.copySpans(this.text, 0, this.text.length(), srcFolder, dstFolder);
		c.width = this.width;
		c.height = this.height;
		c.mirrored = this.mirrored;
		c.outlined = this.outlined;
		c.transform.set(this.transform);
		c.bounds = new android.graphics.RectF(this.bounds);
		return c;
	}

	@Override
	public final float[] getMatrixValues() {
		return null;
	}

	@Override
	public final void translate(float dx, float dy) {
		this.transform.postTranslate(dx, dy);
		// A pure shift moves the bounds directly instead of remapping the rectangle.
		this.bounds.offset(dx, dy);
		updateOutline();
	}

	@Override
	public final void transform(float scale, float rotate, float dx, float dy, float px, float py, Matrix parent) {
		// Post-multiplied, so the box is scaled, then rotated about the pivot, then shifted;
		// bounds and outline are then rebuilt from the local rectangle.
		this.transform.postScale(scale, scale, px, py);
		this.transform.postRotate(rotate, px, py);
		this.transform.postTranslate(dx, dy);
		this.updateBounds();
	}

	@Override
	public final void swapWith(Element tmp) {
		// Swaps references, not copies, of every stored field; the cached layout fields stay with
		// each object.
		TextBox2 s = (TextBox2) tmp;
		Path oldOutline = this.outline;
		this.outline = s.outline;
		s.outline = oldOutline;
		FiiSpannableStringBuilder oldText = this.text;
		this.text = s.text;
		s.text = oldText;
		int oldSize = this.width;
		this.width = s.width;
		s.width = oldSize;
		oldSize = this.height;
		this.height = s.height;
		s.height = oldSize;
		boolean oldFlag = this.mirrored;
		this.mirrored = s.mirrored;
		s.mirrored = oldFlag;
		oldFlag = this.outlined;
		this.outlined = s.outlined;
		s.outlined = oldFlag;
		Matrix oldTransform = this.transform;
		this.transform = s.transform;
		s.transform = oldTransform;
		android.graphics.RectF oldBounds = this.bounds;
		this.bounds = s.bounds;
		s.bounds = oldBounds;
	}

	@Override
	public final void write(DataWriter output, float[] scaled) throws IOException {
		// Sizes are stored divided by AppSettings.scale and multiplied back on read, so a width of
		// 300 at scale 1.5 is stored as 200.
		output.writeLength((int) (width / AppSettings.scale));
		output.writeLength((int) (height / AppSettings.scale));
		int headerExtra = 0;
		if (this.mirrored)
			headerExtra |= 0x01;
		if (this.outlined)
			headerExtra |= 0x04;
		// Bit 0x02 is set only for a non-identity matrix, so the matrix is written only in that
		// case.
		if (!this.transform.isIdentity())
			headerExtra |= 0x02;
		output.writeLength(headerExtra);
		if (0x02 == (headerExtra & 0x02)) {
			writeMatrix(output, this.transform, scaled);
		}
		RichTextCodec.writeSpansWithLength(output, this.text);
	}

	@Override
	public final void read(String folder, String mediaDir, DataReader input, int version, boolean match, LoadRequest request, float[] cachedPoints, int quality, Paint.FontMetricsInt fmi) throws IOException {
		this.width = (int) (input.readByte() * AppSettings.scale);
		this.height = (int) (input.readByte() * AppSettings.scale);
		int headerExtra = input.readByte();
		this.mirrored = ((headerExtra & 0x01) == 0x01);
		this.outlined = ((headerExtra & 0x04) == 0x04);
		// Shade bits 0x08, 0x10 and 0x20 mean an int and a dp size follow; they are read to keep
		// the stream in step and then discarded.
		int shadeType = ((headerExtra & 0x08) == 0x08) ? 2 : (((headerExtra & 0x10) == 0x10) ? 3 : (((headerExtra & 0x20) == 0x20) ? 1 : 0));
		if (shadeType != 0) {
			AppUtils.readInt(input);
			AppUtils.readDpSize(input);
		}
		if (0x02 == (headerExtra & 0x02)) {
			readMatrix(input, this.transform, cachedPoints);
		}
		this.text = RichTextCodec.parseSpans(folder, mediaDir, input, version, request, quality, fmi, null);
		updateBounds();
	}

	public final void invalidateScale() {
		this.cachedScale = 0.0F;
	}

	public final void updateBounds() {
		// A zero width gives empty bounds and leaves the outline as it was.
		if (width == 0) {
			bounds.setEmpty();
		} else {
			bounds.left = mirrored ? -width : 0;
			bounds.top = 0;
			bounds.right = mirrored ? 0 : width;
			bounds.bottom = height;
			// mapRect gives the axis-aligned box around the rotated rectangle, while the outline
			// keeps the rectangle's exact shape.
			transform.mapRect(bounds);
			updateOutline();
		}
	}

	public final void clearLayout() {
		this.cachedLayout = null;
		// Resetting the scale and width to 0 makes the next getLayout call rebuild the layout.
		this.cachedScale = 0;
		this.cachedWidth = 0;
		this.text.compact();
	}
}
