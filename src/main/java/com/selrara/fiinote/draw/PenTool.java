/*
 * Brush whose strokes clear pixels: strokePaint3 draws a transparent colour in SRC mode, which
 * replaces whatever lies under the path with transparency. applySettings pins style and cursor to
 * -1 and reads opacity and size from the colour preferences, passing the current values. The
 * outline and highlight helpers draw the element's existing path without rebuilding it.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

public final class PenTool extends SmoothStrokeTool {
	private final Paint highlightPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint strokePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected PenTool(int id) {
		super(id, -1000, 1000, -1, false, false, true, 255);

		strokePaint3.setStyle(Paint.Style.STROKE);
		strokePaint3.setStrokeJoin(Paint.Join.ROUND);
		strokePaint3.setStrokeCap(Paint.Cap.ROUND);
		strokePaint3.setColor(Color.TRANSPARENT);
		strokePaint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));


		highlightPaint3.setStyle(Paint.Style.STROKE);
		highlightPaint3.setStrokeJoin(Paint.Join.ROUND);
		highlightPaint3.setStrokeCap(Paint.Cap.ROUND);
		highlightPaint3.setColor(0x22808080);

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setColor(0x80CC9D70);

		styleId = -1;
	}

	@Override
	public void drawOutline(Context c, BrushRegistry r, Canvas canvas, Element surElement, Path path, float zoom) {
		final PolyShape s = (PolyShape) surElement;
		// The outline is at least 40 scaled units divided by zoom, so it keeps a minimum on-screen
		// width; with scale 1, zoom 2 and stroke 5 the width is 20.
		final float width = Math.max(s.strokeWidth, 40 * AppSettings.scale / zoom);
		outlinePaint.setStrokeWidth(width);
		canvas.drawPath(s.path, outlinePaint);

		// Clearing a band 4 scaled units narrower leaves only a thin ring of outline colour, 2
		// units on each side in that example.
		strokePaint3.setStrokeWidth(width - 4 * AppSettings.scale);
		canvas.drawPath(s.path, strokePaint3);
	}

	@Override
	public void applySettings(Context c, ColorPrefs f) {
		styleId = -1;
		alpha = f.getOpacity(type, getAlpha());
		size = f.getPaintSize(type, getSize());
		cursor = -1;
	}

	@Override
	protected void drawPath(Canvas canvas, Path path) {
		canvas.drawPath(path, strokePaint3);
	}

	@Override
	protected void applyPaint(final Canvas canvas, final PolyShape surElement) {
		// A negative width leaves the paint's previous width in place.
		if (surElement.strokeWidth >= 0) {
			strokePaint3.setStrokeWidth(surElement.strokeWidth);
		}
	}

	@Override
	public final float measureWidth(Element surElement) {
		return ((PolyShape) surElement).strokeWidth;
	}

	public final void drawHighlight(Canvas canvas, PolyShape s) {
		highlightPaint3.setStrokeWidth(s.strokeWidth);
		canvas.drawPath(s.path, highlightPaint3);
	}
}
