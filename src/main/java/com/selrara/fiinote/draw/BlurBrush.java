/*
 * Draws smoothed strokes as a soft blurred line: applyPaint loads each shape's colour, width, blur
 * and dash onto one reused paint, which drawPath then strokes.
 */
package com.selrara.fiinote.draw;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;

public final class BlurBrush extends SmoothStrokeTool {

	private Paint paint;

	protected BlurBrush() {
		super(10, 20, 120, 60, true, true, true, 0x50);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected final void drawPath(Canvas canvas, Path path) {
		canvas.drawPath(path, paint);
	}

	@Override
	protected final void applyPaint(final Canvas canvas, final PolyShape element) {
		paint.setColor(element.color);
		// The core line is a sixth of the stroke width and the blur radius half of it, so width 12
		// gives a 2-unit line blurred over 6.
		paint.setStrokeWidth(element.strokeWidth / 6f);
		paint.setMaskFilter(new BlurMaskFilter(element.strokeWidth / 2f, BlurMaskFilter.Blur.NORMAL));

		applyDashEffect(element, paint);
	}

	@Override
	public final float measureWidth(Element e) {
		PolyShape c = (PolyShape) e;
		// Adds one and grows the result by 16 percent: strokeWidth 10 gives 1.16 * 11 = 12.76.
		return 1.16f * (1 + c.strokeWidth);
	}

}
