/*
 * Draws text boxes: outline highlights, solid fills, selection highlights and the laid-out text
 * itself. Each text drawing gets a layout from the box for the zoom, landscape flag and part, sets
 * its typeface from the current hint or the custom typeface, combines the canvas matrix with the
 * box transform and scales by 1/zoom. When the resulting scale is at least 1.05 the text is drawn
 * with the handwriting cache suspended. Matrix, value array and bounds are scratch fields reused
 * by every call.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;

public final class TextBrush extends Brush {

	/**
	 * One static fill paint, shared by all instances, used for selection highlights.
	 */
	private static Paint fillPaint = new Paint();
	
	protected Paint fillTextPaint = new Paint();
	protected Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x806dd0f7);
	}
	
	protected TextBrush() {
		super(40);
		
		fillTextPaint.setStyle(Paint.Style.FILL);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		selectPaint.setStyle(Paint.Style.FILL);
		selectPaint.setColor(0x800000ff);
	}

	@Override
	public final Element createElement(int brush, float[] points, float scale) {
		return new TextBox2(null);
	}

	@Override
	public final void drawOutline(Context context, BrushRegistry brushes, Canvas canvas,
			Element e, Path path, float zoom) {
		TextBox2 c = (TextBox2) e;
		strokePaint.setColor(0x80cc9d70);
		// The width shrinks as zoom grows: app scale 2 at zoom 4 gives 5 units.
		strokePaint.setStrokeWidth(10 * AppSettings.scale / zoom);
		canvas.drawPath(c.outline, strokePaint);
	}

	@Override
	public final void drawLabel(Context context, BrushRegistry brushes, Canvas canvas, Element e, Path path,
			float zoom, String caption, String style, boolean landscape, int part) {
		TextBox2 c = (TextBox2) e;
		// drawLabel fills the outline with the selection colour first, then draws the text over
		// it.
		canvas.drawPath(c.outline, selectPaint);
		drawLabelEx(context, brushes, canvas, e, path, zoom, caption, style, landscape, part, false);
	}

	@Override
	public final void drawLabelEx(Context context, BrushRegistry brushes, Canvas canvas, Element e,
			Path path, float zoom, String caption, String style, boolean landscape, int part, boolean outlineInvalid) {
		TextBox2 c = (TextBox2) e;

		Layout textWrapper = c.getLayout(zoom, landscape, part);

		final TextPaint paint = textWrapper.getPaint();
		paint.setTypeface(AppSettings.currentHint == null
				? AppSettings.customTypeface : AppSettings.getTypeface(AppSettings.currentHint.getFontName()));

		canvas.save();
		canvas.getMatrix(matrix);
		// preConcat puts the box transform before the canvas matrix, so box coordinates are
		// transformed first.
		matrix.preConcat(c.transform);

		if(c.mirrored){
			// For a mirrored box the shift by its width is applied in box space ahead of the
			// transform.
			matrix.preTranslate(-c.width, 0);
		}
		
		canvas.setMatrix(matrix);
		matrix.getValues(matrixValues);
		final float scalex = matrixValues[Matrix.MSCALE_X];
		final float skewy = matrixValues[Matrix.MSKEW_Y];

		// Length of the matrix's first column over zoom, so rotation does not change it: scale x
		// 2.4, skew 0 at zoom 2 gives 1.2; a 90 degree turn with skew 2 gives 1.
		final float scale = (float) Math.sqrt(scalex * scalex + skewy * skewy) / zoom;

		canvas.scale(1.f/zoom, 1.f/zoom);

		if(scale >= 1.05f){
			// The flag is set before and cleared after this draw while holding the cache
			// instance's monitor.
			synchronized (HandwriteCache.getInstance()) {
				HandwriteCache.getInstance().suspended = true;
				textWrapper.draw(canvas);
				HandwriteCache.getInstance().suspended = false;
			}
		} else
			textWrapper.draw(canvas);
		canvas.restore();
	}

	@Override
	public final void drawFill(Context context, BrushRegistry brushes, Canvas canvas,
			Element e, Path path, int color, float zoom) {
		TextBox2 c = (TextBox2) e;
		// Adding 0xff000000 forces full opacity onto a colour given without alpha: 0x00123456
		// becomes 0xff123456.
		fillTextPaint.setColor(0xff000000 + color);
		canvas.drawPath(c.outline, fillTextPaint);
	}

	/**
	 * Same steps as drawLabelEx but without the mirror shift or selection fill.
	 */
	public final void drawTextPlain(Canvas canvas, TextBox2 c, float zoom, boolean landscape,
			int part){
		Layout textWrapper = c.getLayout(zoom, landscape, part);
		final TextPaint paint = textWrapper.getPaint();
		paint.setTypeface(AppSettings.currentHint == null
				? AppSettings.customTypeface : AppSettings.getTypeface(AppSettings.currentHint.getFontName()));

		canvas.save();

		canvas.getMatrix(matrix);
		matrix.preConcat(c.transform);

		canvas.setMatrix(matrix);
		matrix.getValues(matrixValues);
		final float scalex = matrixValues[Matrix.MSCALE_X];
		final float skewy = matrixValues[Matrix.MSKEW_Y];

		final float scale = (float) Math.sqrt(scalex * scalex + skewy * skewy) / zoom;

		canvas.scale(1.f/zoom, 1.f/zoom);

		if(scale >= 1.05f){
			synchronized (HandwriteCache.getInstance()) {
				HandwriteCache.getInstance().suspended = true;
				textWrapper.draw(canvas);
				HandwriteCache.getInstance().suspended = false;
			}
		} else
			textWrapper.draw(canvas);
		canvas.restore();
	}
	
	private Matrix matrix = new Matrix();
	private final float matrixValues[] = new float[9];
	private RectF bounds = new RectF();
	
	/**
	 * Fills the highlight for characters start to end: the layout writes their selection path into
	 * the caller's p, rewound first, and the mirror shift is applied only when applyMatrix is set.
	 */
	public final void drawSelection(Canvas canvas, TextBox2 c, float zoom, boolean landscape,
			int part, boolean applyMatrix, int start, int end, Path p){
		Layout textWrapper = c.getLayout(zoom, landscape, part);
		final TextPaint paint = textWrapper.getPaint();
		paint.setTypeface(AppSettings.currentHint == null
				? AppSettings.customTypeface : AppSettings.getTypeface(AppSettings.currentHint.getFontName()));

		canvas.save();

		canvas.getMatrix(matrix);
		matrix.preConcat(c.transform);

		if(applyMatrix && c.mirrored){
			matrix.preTranslate(-c.width, 0);
		}
		canvas.setMatrix(matrix);
		canvas.scale(1.f/zoom, 1.f/zoom);

		c.transform.getValues(matrixValues);
		
		p.rewind();
		textWrapper.getSelectionPath(start, end, p);
		
		canvas.drawPath(p, fillPaint);
		canvas.restore();
	}

	@Override
	public final boolean hitTest(Bitmap b, Element o, float x, float y, int left, int top) {
        TextBox2 c = (TextBox2) o;

        // Uses the centre of the outline's bounds, computed into the shared bounds field, as the
        // point passed to isPixelRed.
        c.outline.computeBounds(bounds, false);

        return isPixelRed(b, bounds.centerX(),bounds.centerY(), x, y, left, top);
	}

}
