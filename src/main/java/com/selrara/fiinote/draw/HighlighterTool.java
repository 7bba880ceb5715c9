/*
 * Draws a glowing highlighter stroke. applyPaint must run before drawPath, because it sets up a
 * blurred glow paint in the shape's color and a white core paint, both sized from the shape's
 * width. drawPath paints the glow first so the white core lands on top. measureWidth reports the
 * full drawn extent, including the glow and its blur.
 */
package com.selrara.fiinote.draw;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

final public class HighlighterTool extends SmoothStrokeTool {

	private MaskFilter blurFilter;
	private Paint strokePaint4;
	private Paint glowPaint;

	protected HighlighterTool() {
		super(8, 1.0f, 30.0f, 10.0f,true,true,true,17);
		this.strokePaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint4.setStyle(Paint.Style.STROKE);
		strokePaint4.setStrokeJoin(Paint.Join.ROUND);
		strokePaint4.setStrokeCap(Paint.Cap.ROUND);
		
		this.glowPaint = new Paint();
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void drawPath(Canvas canvas, Path mFlushPath) {
		canvas.drawPath(mFlushPath, glowPaint);		
		canvas.drawPath(mFlushPath, strokePaint4);
	}

	@Override
	protected void applyPaint(Canvas canvas,PolyShape poly) {
		float cachedWidth=adjustWidth(poly.strokeWidth);
		// blurred colored glow under a white stroke
		glowPaint.setColor(poly.color);

		
		// A new blur filter is built on every call, and its radius grows with the stroke width.
		blurFilter = new BlurMaskFilter(10.0f*AppSettings.scale + cachedWidth,
				BlurMaskFilter.Blur.NORMAL);

		glowPaint.setMaskFilter(blurFilter);
		// The glow is 1.8 times the core width plus 6 dp, so it shows on both sides of the white
		// core.
		glowPaint.setStrokeWidth(cachedWidth * 1.8f + 6*AppSettings.scale);

		strokePaint4.setColor(0xffffffff);
		
		strokePaint4.setStrokeWidth(cachedWidth);
		
		// Only the white core takes the tool's alpha; the glow keeps whatever alpha poly.color
		// carries.
		strokePaint4.setAlpha(alpha);
		applyDashEffect(poly, strokePaint4);
	}
	
	@Override
	public final float measureWidth(Element element)
	{
		float cachedWidth=adjustWidth(1+((PolyShape)element).strokeWidth);
		// The result is the glow width plus a blur radius on each side. If adjustWidth returns 10
		// at scale 1, this gives 18 + 2*20 + 6 = 64.
		return cachedWidth * 1.8f + 2*(10.0f*AppSettings.scale + cachedWidth) + 6.0f*AppSettings.scale;
	}
}
