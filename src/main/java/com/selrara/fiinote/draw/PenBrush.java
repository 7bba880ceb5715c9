/*
 * Draws pressure-sensitive pen strokes as chains of quadratic curves whose width follows pen
 * pressure. A stroke starts with beginStroke and then grows through drawQuadTo while drawing live,
 * or through addPoint as a straight draft line. drawLabelEx redraws a stroke from its stored x, y,
 * pressure triplets, and erase rebuilds the element's path and bounds from those triplets. These
 * methods share startX/startY (the last curve end), curX/curY (the last raw point) and the
 * smoothed width, so one stroke must finish before another starts on the same brush. A positive
 * element style turns the final straight segment into an arrow.
 */
package com.selrara.fiinote.draw;

import android.graphics.Paint;

import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PressureShape;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class PenBrush extends AbstractBrush {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Last raw input point, used as the control point of the next curve.
	 */
	protected float curX, curY;
	/**
	 * End of the last drawn curve: the stroke start, then the midpoint between consecutive points.
	 */
	private float startX, startY;
	/**
	 * Current smoothed stroke width, in units before multiplying by AppSettings.scale.
	 */
	private float width;
	
	/**
	 * Preview element built once by drawStroke and reused afterwards.
	 */
	private PressureShape shape;
	/**
	 * Sample stroke for the preview as x, y, pressure triplets; drawStroke scales its x and y
	 * values in place on first use.
	 */
	private float[] template = { 15, 17, 1, 18.9375F, 19.125F, 301, 22.875F, 20.71875F, 591, 26.8125F, 22.3125F, 951, 30.75F, 23.375F, 1251, 34.6875F, 24.4375F,
		1521, 38.625F, 24.96875F, 1821, 42.5625F, 25.5F, 2071, 46.5F, 25.5F, 2281, 50.4375F, 25.5F, 2501, 54.375F, 24.96875F, 2831, 58.3125F, 24.4375F, 3131, 62.25F,
		23.375F, 3491, 66.1875F, 22.3125F, 3691, 70.125F, 20.71875F, 3931, 74.0625F, 19.125F, 4141, 78, 17, 4521, 78, 17, 4741, 81.9375F, 14.875F, 4341, 85.875F,
		13.28125F, 3941, 89.8125F, 11.6875F, 3541, 93.75F, 10.625F, 3141, 97.6875F, 9.5625F, 2741, 101.625F, 9.03125F, 2341, 105.5625F, 8.5F, 1941, 109.5F, 8.5F, 1541,
		113.4375F, 8.5F, 1141, 117.375F, 9.03125F, 741, 121.3125F, 9.5625F, 341, 125.25F, 10.625F, 1, 129.1875F, 11.6875F, 1, 133.125F, 13.28125F, 1, 137.0625F,
		14.875F, 1, 141, 17, 1 };
	
	protected PenBrush() {
		
		super(5, 1.2F, 13, 8, 255, true, false, false, true, 255);
		styleId = -1;
		
		// Round joins and caps hide the seams where successive curve segments of different widths
		// meet.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	/**
	 * Pressure 0 gives a fixed width; otherwise width runs linearly from a base w0 at pressure 0
	 * up to 1.37 times MINWIDTH/AppSettings.scale at pressure 10000. Example with both scales 1,
	 * MINWIDTH 4, not highlighter: w0 = 2, dynWidth = 3.48, so pressure 5000 gives 3.74.
	 */
	private void beginStroke(float x, float y, int pressure, float MINWIDTH, int color, boolean highlighter, float scale) {
		paint.setColor(color);
		
		this.startX = x;
		this.startY = y;
		this.curX = x;
		this.curY = y;
		
		float w0;
		float dynWidth;
		if (pressure == 0) {
			this.width = MINWIDTH / AppSettings.scale;
		} else {
			if (highlighter) {
				// Highlighters start from an eighth of the width; thin widths use a fixed base
				// instead.
				if (MINWIDTH > 2F / scale)
					w0 = MINWIDTH / 8F / AppSettings.scale;
				else
					w0 = (0.25F / scale / AppSettings.scale);
				
			} else {
				if (MINWIDTH > 1.5F / scale)
					w0 = MINWIDTH / 2F / AppSettings.scale;
				else
					w0 = (0.75F / scale / AppSettings.scale);
			}
			dynWidth = (1.37F * MINWIDTH / AppSettings.scale - w0);
			// If the base already reaches the maximum, pressure has no effect.
			if (dynWidth > 0) {
				this.width = w0 + dynWidth * pressure / 10000;
			} else
				this.width = w0;
		}
		paint.setStrokeWidth(this.width * AppSettings.scale);
	}
	
	@Override
	public final Element createElement(int color, float[] points, float scale) {
		// Color is forced opaque, and size is multiplied by AppSettings.scale and divided by the
		// given scale.
		return new PressureShape(type, color | 0xff000000, size * AppSettings.scale / scale, points, null);
	}
	
	/**
	 * Draws the built-in sample stroke with the given color and stroke width.
	 */
	@Override
	public final void drawStroke(android.content.Context context, BrushRegistry me, android.graphics.Canvas canvas, int width, int height, int color, int count,
		float strokeScaleFactor, int fontFlags, android.graphics.Path tmpPath) {
		
		// Only the first call scales the template and builds the shape, so x and y (every index
		// not 2 mod 3) are scaled exactly once.
		if (shape == null) {
			for (int i = 0; i < template.length; i++) {
				if (i % 3 != 2)
					template[i] *= AppSettings.scale;
			}
			shape = (PressureShape) createElement(color, template, 1f);
			shape.strokeWidth = strokeScaleFactor;
			shape.pointCount = template.length;
			
		} else {
			shape.color = color;
			shape.strokeWidth = strokeScaleFactor;
		}
		drawLabelEx(context, me, canvas, shape, tmpPath, 1f, null, null, false, 1, false);
	}
	
	@Override
	public final void drawLabelEx(android.content.Context context, BrushRegistry me, android.graphics.Canvas canvas, Element meElement, android.graphics.Path tmpPath,
		float scale, String matchingWord, String correctWord, boolean flip, int hameFlags, boolean inverse) {
		PressureShape element = (PressureShape) meElement;
		// Replays the stored triplets the way live drawing does: the first triplet starts the
		// stroke and each later one draws a curve ending at the midpoint to it.
		float WIDTH = adjustWidth(element.strokeWidth);
		
		boolean starting = false;
		
		boolean dot = false;
		
		for (int i = 0; i < element.pointCount; i += 3) {
			
			// A trailing partial triplet is ignored.
			if (!(i + 2 < element.pointCount))
				break;
			
			if (starting) {
				float x = (curX + element.points[i]) / 2;
				float y = (curY + element.points[i + 1]) / 2;
				drawSegment(canvas, element.points[i], element.points[i + 1], (int) (element.points[i + 2] + 0.5F), x, y, WIDTH, tmpPath, element.closed, scale);
				dot = false;
			} else {
				beginStroke(element.points[i], element.points[i + 1], (int) (element.points[i + 2] + 0.5F), WIDTH, element.color, element.closed, scale);
				starting = true;
				dot = true;
			}
		}
		
		// Without a complete triplet there is nothing to draw.
		if (!starting)
			return;
		
		// A positive style is the length by which the final line is extended and given an arrow
		// head.
		short len = element.style;
		// A single point is drawn as a dot of almost the full width.
		if (dot) {
			paint.setStrokeWidth(WIDTH * 0.9781022F);
			canvas.drawPoint(curX, curY, paint);
		} else if (curX != startX || curY != startY) {
			float w;
			
			w = paint.getStrokeWidth();
			tmpPath.rewind();
			if (len > 0) {
				float m;
				
				// Extend the last segment by len
				if (Math.abs(curX - startX) < 1) {
					if (curY > startY)
						curY += len * AppSettings.scale;
					else
						curY -= len * AppSettings.scale;
				} else {
					m = (curY - startY) / (curX - startX);
					// The line is extended along its dominant axis, and the other coordinate
					// follows from the slope, truncated to short. Example: start (0,0), end
					// (10,4), len 5, AppSettings.scale 1: m = 0.4, so curX = 15 and curY = 6.
					if (m > 1 || m < -1) {
						
						if (curY > startY)
							curY += len * AppSettings.scale;
						else
							curY -= len * AppSettings.scale;
						
						curX = (short) (startX + (curY - startY) / m);
					} else {
						if (curX > startX)
							curX += len * AppSettings.scale;
						else
							curX -= len * AppSettings.scale;
						
						curY = (short) (startY + m * (curX - startX));
					}
				}
				tmpPath.moveTo(startX, startY);
				tmpPath.lineTo(curX, curY);
				// Barbs are added only for strokes wider than 1.2 * AppSettings.scale / scale;
				// thinner ones draw just the line at half width.
				if (w > 1.2 * AppSettings.scale / scale) {
					// dis is at least the line length, and ang = 2 asin(w / 3.16 / dis) is the
					// opening angle, narrower for longer lines; div is clamped so asin stays
					// defined.
					float dis = (float) Math.sqrt(w * w / 10 + (startX - curX) * (startX - curX) + (startY - curY) * (startY - curY));
					
					float div = w / 3.16F / dis;
					if (div > 1f) {
						div = 1f;
					} else if (div < -1f) {
						div = -1f;
					}
					float ang = (float) (Math.asin(div)) * 2;
					
					float c = AppUtils.pointDistance(startX, startY, curX, curY);
					// c is zero only when the extended line has no length, which would otherwise
					// divide by zero.
					if (c != 0) {
						
						// Arrow head: a point dis back along the line, rotated by -ang/2 and ang/2 around the tip
						float x = curX - dis * (curX - startX) / c;
						float y = curY - dis * (curY - startY) / c;
						
						float x1 = (x - curX) * (float) Math.cos(-ang / 2) - (y - curY) * (float) Math.sin(-ang / 2) + curX;
						float y1 = (y - curY) * (float) Math.cos(-ang / 2) + (x - curX) * (float) Math.sin(-ang / 2) + curY;
						
						float x2 = (x - curX) * (float) Math.cos(ang / 2) - (y - curY) * (float) Math.sin(ang / 2) + curX;
						float y2 = (y - curY) * (float) Math.cos(ang / 2) + (x - curX) * (float) Math.sin(ang / 2) + curY;
						
						tmpPath.moveTo(x1, y1);
						tmpPath.lineTo(curX, curY);
						
						tmpPath.moveTo(x2, y2);
						tmpPath.lineTo(curX, curY);
						
						// Line and barbs share one path, so they are drawn with the same reduced
						// width.
						paint.setStrokeWidth(w / 3);
					} else
						paint.setStrokeWidth(w / 2);
				} else
					paint.setStrokeWidth(w / 2);
				canvas.drawPath(tmpPath, paint);
			} else {
				tmpPath.moveTo(startX, startY);
				tmpPath.lineTo(curX, curY);
				canvas.drawPath(tmpPath, paint);
			}
		}
	}
	
	@Override
	public final void applySettings(android.content.Context context, ColorPrefs prefs) {
		
		styleId = -1;
		alpha = 255;
		// Size comes from stored preferences for this brush type, with getSize() as the default.
		size = prefs.getPaintSize(type, getSize());
		cursor = -1;
		
	}
	
	/**
	 * Records the first point and resets the shared drawing state; always returns true.
	 */
	@Override
	public final boolean beginStroke(Element meElement, float x, float y, int pressure, float scale) {
		PressureShape element = (PressureShape) meElement;
		
		element.path.moveTo(x, y);
		element.addPoint(x, y, pressure);
		beginStroke(x, y, pressure, adjustWidth(element.strokeWidth), element.color, element.closed, scale);
		return true;
	}
	
	@Override
	public final boolean addPoint(Element meElement, boolean draftMode, float x, float y) {
		PressureShape element = (PressureShape) meElement;
		float MINWIDTH = adjustWidth(element.strokeWidth);
		if (draftMode) {
			x += MINWIDTH / 2;
			y += MINWIDTH / 2;
		}
		element.path.lineTo(x, y);
		// Bounds cover the straight line from the stroke start to this point, padded by half the
		// widest possible stroke; a right edge of -Float.MAX_VALUE marks empty bounds.
		int halfWidth = (int) (0.5F + measureWidth(meElement) / 2);
		float min_x = Math.min(x, startX);
		float max_x = Math.max(x, startX);
		float min_y = Math.min(y, startY);
		float max_y = Math.max(y, startY);
		if (element.bounds.right == -Float.MAX_VALUE)
			element.bounds.set(min_x - halfWidth, min_y - halfWidth, max_x + halfWidth, max_y + halfWidth);
		else
			element.bounds.union(min_x - halfWidth, min_y - halfWidth, max_x + halfWidth, max_y + halfWidth);
		// startX/startY are left unchanged, so each call's bounds span from the stroke start.
		curX = x;
		curY = y;
		return true;
	}
	
	/**
	 * Returns false without drawing when compensate is set and the point is within one
	 * AppSettings.scale unit of the last point on both axes, skipping tiny moves.
	 */
	@Override
	public final boolean drawQuadTo(Element meElement, boolean compensate, float x2, float y2, int pressure, android.graphics.Rect ret,
		android.graphics.Canvas canvas, android.graphics.Path tmpPath, float scale) {
		
		float MINWIDTH;
		
		if (!compensate || !(Math.abs(curX - x2) < 1.0F * AppSettings.scale) || !(Math.abs(curY - y2) < 1.0F * AppSettings.scale)) {
			PressureShape element = (PressureShape) meElement;
			
			// The new curve uses the previous raw point as control and ends at the midpoint to the
			// new point, so consecutive curves join smoothly.
			float x1 = (curX + x2) / 2;
			float y1 = (curY + y2) / 2;
			
			element.path.quadTo(curX, curY, x1, y1);
			element.addPoint(x2, y2, pressure);
			
			float min_x = Math.min(curX, x1);
			float max_x = Math.max(curX, x1);
			float min_y = Math.min(curY, y1);
			float max_y = Math.max(curY, y1);
			
			// For the first segment (empty element bounds or empty ret) the box also includes
			// startX/startY, where the curve starts; ret uses right == Integer.MIN_VALUE as its
			// empty marker.
			if (element.bounds.right == -Float.MAX_VALUE || ret.right == Integer.MIN_VALUE) {
				min_x = min_x < startX ? min_x : startX;
				max_x = max_x > startX ? max_x : startX;
				min_y = min_y < startY ? min_y : startY;
				max_y = max_y > startY ? max_y : startY;
			}
			MINWIDTH = adjustWidth(element.strokeWidth);
			
			int halfWidth = (int) (0.5F + measureWidth(element) / 2);
			if (element.bounds.right == -Float.MAX_VALUE)
				element.bounds.set(min_x - halfWidth, min_y - halfWidth, max_x + halfWidth, max_y + halfWidth);
			else
				element.bounds.union(min_x - halfWidth, min_y - halfWidth, max_x + halfWidth, max_y + halfWidth);
			// ret accumulates the area touched by this and earlier segments.
			if (ret.right == Integer.MIN_VALUE)
				ret.set((int) (min_x - halfWidth), (int) (min_y - halfWidth), (int) (max_x + halfWidth), (int) (max_y + halfWidth));
			else
				ret.union((int) (min_x - halfWidth), (int) (min_y - halfWidth), (int) (max_x + halfWidth), (int) (max_y + halfWidth));
			
			drawSegment(canvas, x2, y2, pressure, x1, y1, MINWIDTH, tmpPath, element.closed, scale);
			return true;
		}
		return false;
	}
	
	// Internal functions
	
	private boolean drawSegment(android.graphics.Canvas canvas, float x2, float y2, int pressure, float x1, float y1, float MINWIDTH, android.graphics.Path tmpPath,
		boolean highlighter, float scale) {
		
		// Draws the curve with the paint width from the previous step, then computes the width for
		// the new pressure, so each segment's width lags one point behind.
		tmpPath.rewind();
		tmpPath.moveTo(startX, startY);
		tmpPath.quadTo(curX, curY, x1, y1);
		canvas.drawPath(tmpPath, paint);
		
		float THRESHOLD;
		float w0;
		
		if (highlighter) {
			// Highlighters may change width faster per segment than pens.
			THRESHOLD = (1.5f / scale);
			
			if (MINWIDTH > 2F / scale)
				w0 = MINWIDTH / 8F / AppSettings.scale;
			else
				w0 = (0.25F / scale / AppSettings.scale);
		} else {
			THRESHOLD = 0.5f / scale;
			
			if (MINWIDTH > 1.5F / scale)
				w0 = MINWIDTH / 2F / AppSettings.scale;
			else
				w0 = (0.75F / scale / AppSettings.scale);
		}
		
		float dynWidth = (1.37F * MINWIDTH / AppSettings.scale - w0);
		if (dynWidth > 0)
			w0 += dynWidth * pressure / 10000;
		
		// Width changes by at most THRESHOLD per segment
		if (w0 > width + THRESHOLD)
			width += THRESHOLD;
		else if (w0 < width - THRESHOLD)
			width -= THRESHOLD;
		else
			width = w0;
		
		// Example with THRESHOLD 0.5: width 2 and target 3.74 give 2.5 here, so a sudden pressure
		// change spreads over several segments.
		paint.setStrokeWidth(width * AppSettings.scale);
		
		// The new midpoint becomes the next curve start and the raw point its control.
		startX = x1;
		startY = y1;
		curX = x2;
		curY = y2;
		return true;
	}
	
	@Override
	public final float measureWidth(Element me) {
		// Matches the widest width a stroke reaches at full pressure (1.37 times the base),
		// computed for a stroke width one larger.
		return adjustWidth(((PressureShape) me).strokeWidth + 1) * 1.37F;
	}
	
	/**
	 * Rebuilds the element's path and bounds from its stored triplets, using the same midpoint
	 * curves as live drawing; fewer than three values leaves it unchanged.
	 */
	@Override
	public final void erase(Element meElement) {
		
		PressureShape element = (PressureShape) meElement;
		if (element.pointCount < 3)
			return;
		
		element.path.rewind();
		
		// Resetting to the empty marker makes the first segment set the bounds instead of joining
		// stale ones.
		element.bounds.left = Float.MAX_VALUE;
		element.bounds.top = Float.MAX_VALUE;
		element.bounds.right = -Float.MAX_VALUE;
		element.bounds.bottom = -Float.MAX_VALUE;
		
		float prevX = element.points[0];
		float prevY = element.points[1];
		element.path.moveTo(prevX, prevY);
		float MINWIDTH = adjustWidth(element.strokeWidth);
		int sw = (int) (0.5F + measureWidth(meElement) / 2);
		float last_x1 = prevX;
		float last_y1 = prevY;
		
		for (int i = 3; i < element.pointCount; i += 3) {
			float x2 = element.points[i];
			float y2 = element.points[i + 1];
			float x1 = (prevX + x2) / 2;
			float y1 = (prevY + y2) / 2;
			
			element.path.quadTo(prevX, prevY, x1, y1);
			
			float min_x = Math.min(prevX, x1);
			float max_x = Math.max(prevX, x1);
			float min_y = Math.min(prevY, y1);
			float max_y = Math.max(prevY, y1);
			// The first segment's box also includes the start point, as in drawQuadTo.
			if (element.bounds.right == -Float.MAX_VALUE) {
				min_x = min_x < last_x1 ? min_x : last_x1;
				max_x = max_x > last_x1 ? max_x : last_x1;
				min_y = min_y < last_y1 ? min_y : last_y1;
				max_y = max_y > last_y1 ? max_y : last_y1;
			}
			last_x1 = x1;
			last_y1 = y1;
			
			if (element.bounds.right == -Float.MAX_VALUE)
				element.bounds.set(min_x - sw, min_y - sw, max_x + sw, max_y + sw);
			else
				element.bounds.union(min_x - sw, min_y - sw, max_x + sw, max_y + sw);
			
			prevX = x2;
			prevY = y2;
		}
		// Ends with a straight line from the last midpoint to the last point, matching the end
		// drawLabelEx draws.
		float x2 = element.points[element.pointCount - 3];
		float y2 = element.points[element.pointCount - 2];
		// A lone point is offset by half the width so the line has nonzero length, as addPoint
		// does in draft mode.
		if (element.pointCount == 3) {
			x2 += MINWIDTH / 2;
			y2 += MINWIDTH / 2;
		}
		element.path.lineTo(x2, y2);
		
		float min_x = Math.min(x2, last_x1);
		float max_x = Math.max(x2, last_x1);
		float min_y = Math.min(y2, last_y1);
		float max_y = Math.max(y2, last_y1);
		if (element.bounds.right == -Float.MAX_VALUE)
			element.bounds.set(min_x - sw, min_y - sw, max_x + sw, max_y + sw);
		else
			element.bounds.union(min_x - sw, min_y - sw, max_x + sw, max_y + sw);
	}
}
