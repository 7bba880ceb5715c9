/*
 * Draws a sketchy pencil stroke: each new point is joined to the previous one, and short hatching
 * lines run toward earlier nearby points lying almost straight back along the last segment, picked
 * by a random generator. The generator is reseeded from the element's duration, set to the start
 * time in beginStroke, both for live drawing in drawQuadTo and for redrawing in drawLabelEx. lastX
 * and lastY carry the previous point between calls, so beginStroke must come first.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PenStroke;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class PencilBrush extends AbstractBrush {

	/**
	 * Previous point, shared by live drawing and redrawing on this instance; initStroke resets it.
	 */
	protected float lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private PenStroke cachedStroke;
	/**
	 * Preview wave in unscaled units; drawStroke multiplies the array in place by the app scale on
	 * its first call only.
	 */
	private float[] templatePoints = new float[] { 15f, 17f, 18.9375f, 19.125f,
			22.875f, 20.71875f, 26.8125f, 22.3125f, 30.75f, 23.375f, 34.6875f,
			24.4375f, 38.625f, 24.96875f, 42.5625f, 25.5f, 46.5f, 25.5f, 50.4375f,
			25.5f, 54.375f, 24.96875f, 58.3125f, 24.4375f, 62.25f, 23.375f,
			66.1875f, 22.3125f, 70.125f, 20.71875f, 74.0625f, 19.125f, 78f, 17f,
			78f, 17f, 81.9375f, 14.875f, 85.875f, 13.28125f, 89.8125f, 11.6875f,
			93.75f, 10.625f, 97.6875f, 9.5625f, 101.625f, 9.03125f, 105.5625f,
			8.5f, 109.5f, 8.5f, 113.4375f, 8.5f, 117.375f, 9.03125f, 121.3125f,
			9.5625f, 125.25f, 10.625f, 129.1875f, 11.6875f, 133.125f, 13.28125f,
			137.0625f, 14.875f, 141f, 17f };

	protected PencilBrush() {
		super(6, 0, 0, 0, 51, false,
				false, false, true, 0x33);

		styleId = -1;
		size = 0;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(false);
		paint.setXfermode(null);
	}

	/**
	 * Angle at c from direction c→b to direction c→a, in radians and not wrapped: a right of c and
	 * b at c.y + 1 gives -π/2.
	 */
	private static final float angleBetween(float ax, float ay, float bx,
			float by, float cx, float cy) {
		return (float) (Math.atan2(ay - cy, ax - cx) - Math.atan2(by - cy,
				bx - cx));
	}

	private void initStroke(float x, float y, long seed, int color, float scale) {
		lastX = x;
		lastY = y;
		random.setSeed(seed);

		paint.setStrokeWidth(1.f / scale);
		paint.setColor(color);
	}

	@Override
	public final Element createElement(int brush, float[] points, float scale) {
		return new PenStroke(type, AppUtils.withAlpha(alpha, brush), points, null);
	}

	@Override
	public final void drawStroke(Context context, BrushRegistry brushes, Canvas canvas, int styleId, int size,
			int color, int alpha, float scale, int pid, Path path) {
		if(cachedStroke == null) {
			for(int i = 0; i < templatePoints.length; i++) {
				templatePoints[i] *= AppSettings.scale;
			}
			cachedStroke = (PenStroke) createElement(color, templatePoints, 1);
			cachedStroke.strokeWidth = 1;
			// pointCount counts floats, not points; every loop steps by two over x and y pairs.
			cachedStroke.pointCount = templatePoints.length;
		} else {
			cachedStroke.color = color;
			cachedStroke.strokeWidth = scale;
		}
		drawLabelEx(context, brushes, canvas, cachedStroke, path, 1, null, null, false, 1, false);
	}

	@Override
	public final void drawLabelEx(Context context, BrushRegistry brushes,
			Canvas canvas, Element e, Path path, float zoom, String caption, String style,
			boolean landscape, int part, boolean outlineInvalid) {
		PenStroke c = (PenStroke) e;
		// This width lasts only until initStroke runs for the first point and sets 1/zoom.
		paint.setStrokeWidth(1);
		paint.setColor(c.color);
		float x, y;

		// continuous: the stroke has been started; first: only its first point has been seen
		boolean continuous = false;
		boolean first = false;

		for (int py = 0; py < c.pointCount && py + 1 < c.pointCount; py += 2) {
			if (continuous) {
				x = c.points[py];
				y = c.points[py + 1];
				final float[] points = c.points;

				path.rewind();
				path.moveTo(lastX, lastY);
				path.lineTo(x, y);

				// random hatching lines towards earlier nearby points
				for (int b = py - 2; b >= 0; b -= 2) {
					final float x0 = points[b];
					final float y0 = points[b + 1];

					final float dx = x0 - x;
					final float dy = y0 - y;

					// Squared distance scaled by zoom squared over 2000 times app scale squared:
					// with both at 1, a point 30 away gives 900/2000 = 0.45, and from about 44.7
					// away the value reaches 1 and the scan stops.
					final float prob = (dx * dx + dy * dy) * zoom * zoom / (2000
							* AppSettings.scale * AppSettings.scale);
					if (prob >= 1)
						break;

					final float xx = x + dx * .1f;
					final float yy = y + dy * .1f;
					final float xx2 = x0 - dx * .1f;
					final float yy2 = y0 - dy * .1f;

					// Only earlier points within 0.05 radians of the direction back to the
					// previous point get hatching; the scan ends at the first that is not.
					if (Math.abs(angleBetween(lastX, lastY, xx2, yy2,
							x, y)) > .05f)
						break;

					// A hatch is drawn when the random value exceeds prob, so closer points are
					// hatched more often: at 0.45 the chance is 55 percent.
					if (!(random.nextFloat() <= prob)) {
						path.moveTo(xx, yy);
						path.lineTo(xx2, yy2);
					}
				}

				canvas.drawPath(path, paint);

				lastX = x;
				lastY = y;

				first = false;
			} else {
				initStroke(c.points[py], c.points[py + 1], c.duration, c.color,
						zoom);

				continuous = true;
				first = true;
			}
		}

		// A stroke with one point gets a short diagonal tick of one app-scale unit per axis so it
		// still shows.
		if (continuous && first) {
			path.rewind();
			path.moveTo(lastX, lastY);

			x = lastX + AppSettings.scale;
			y = lastY + AppSettings.scale;
			lastX = x;
			lastY = y;
			path.lineTo(lastX, lastY);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public final void applySettings(Context context, ColorPrefs style) {
		// Style and size are forced off; only the opacity for this type is read from the
		// preferences, defaulting to getAlpha.
		styleId = -1;
		size = 0f;
		cursor = -1;
		alpha = style.getOpacity(type, getAlpha());
	}

	@Override
	public final boolean beginStroke(Element e, float x, float y, int part, float zoom) {
		PenStroke c = (PenStroke) e;

		c.duration = System.currentTimeMillis();
		c.path.moveTo(x, y);
		c.addPoint(x, y);

		initStroke(x, y, c.duration, c.color, zoom);
		return true;
	}

	@Override
	public final boolean addPoint(Element e, boolean isDown, float x,
			float y) {
		if (isDown) {
			PenStroke c = (PenStroke) e;

			// Points added here are shifted by one app-scale unit on both axes before storing;
			// nothing happens when isDown is false.
			x += AppSettings.scale;
			y += AppSettings.scale;
			c.path.lineTo(x, y);
			c.addPoint(x, y);

			float minx = Math.min(x, lastX);
			float maxx = Math.max(x, lastX);
			float miny = Math.min(y, lastY);
			float maxy = Math.max(y, lastY);

			// A right edge of -Float.MAX_VALUE marks empty bounds, as erase leaves them, so the
			// first segment sets them.
			if (c.bounds.right == -Float.MAX_VALUE)
				c.bounds.set(minx - 1, miny - 1, maxx + 1, maxy + 1);
			else
				c.bounds.union(minx - 1, miny - 1, maxx + 1, maxy + 1);

			lastX = x;
			lastY = y;
		}

		return true;
	}

	@Override
	public final boolean drawQuadTo(Element e, boolean isDown, float x,
			float y, int part, Rect updatedArea, Canvas canvas, Path path, float zoom) {
		// While down, moves under one app-scale unit on both axes return false and leave lastX,
		// lastY unchanged, so small moves add up.
		if(isDown && Math.abs(lastX - x) < 1 * AppSettings.scale
				&& Math.abs(lastY - y) < 1 * AppSettings.scale)
			return false;

		PenStroke c = (PenStroke) e;

		c.path.lineTo(x, y);
		path.rewind();
		path.moveTo(lastX, lastY);
		path.lineTo(x, y);

		float minx = Math.min(lastX, x);
		float maxx = Math.max(lastX, x);
		float miny = Math.min(lastY, y);
		float maxy = Math.max(lastY, y);

		if (c.bounds.right == -Float.MAX_VALUE)
			c.bounds.set(minx - 1, miny - 1, maxx + 1, maxy + 1);
		else
			c.bounds.union(minx - 1, miny - 1, maxx + 1, maxy + 1);

		// Integer.MIN_VALUE on the right edge marks an empty dirty area; it grows by each segment
		// and every hatch line, padded by one.
		if (updatedArea.right == Integer.MIN_VALUE)
			updatedArea.set((int) (minx - 1), (int) (miny - 1), (int) (maxx + 1), (int) (maxy + 1));
		else
			updatedArea.union((int) (minx - 1), (int) (miny - 1), (int) (maxx + 1), (int) (maxy + 1));

		float x0, x1, x2, y0, y1, y2;
		// Same backward scan and tests as drawLabelEx, so it makes the same random draws for the
		// same stored points.
		for (int b = c.pointCount - 2; b >= 0; b -= 2) {
			x0 = c.points[b];
			y0 = c.points[b + 1];

			final float dx = x0 - x;
			final float dy = y0 - y;

			final float prob = (dx * dx + dy * dy) * zoom * zoom / (2000 * AppSettings.scale
					* AppSettings.scale);
			if (prob >= 1)
				break;

			x1 = x + dx * .1f;
			y1 = y + dy * .1f;
			x2 = x0 - dx * .1f;
			y2 = y0 - dy * .1f;

			if (Math.abs(angleBetween(lastX, lastY, x2, y2, x, y)) > .05f)
				break;

			if (!(random.nextFloat() <= prob)) {
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);

				minx = Math.min(x1, x2);
				maxx = Math.max(x1, x2);
				miny = Math.min(y1, y2);
				maxy = Math.max(y1, y2);
				if (updatedArea.right == Integer.MIN_VALUE)
					updatedArea.set((int) (minx - 1), (int) (miny - 1), (int) (maxx + 1), (int) (maxy + 1));
				else
					updatedArea.union((int) (minx - 1), (int) (miny - 1), (int) (maxx + 1), (int) (maxy + 1));
			}
		}

		canvas.drawPath(path, paint);

		c.addPoint(x, y);

		lastX = x;
		lastY = y;
		return true;
	}

	@Override
	public final float measureWidth(Element e) {
		return 1;
	}

	@Override
	public final void erase(Element e) {
		PenStroke c = (PenStroke) e;
		// Fewer than four floats, meaning under two points, leaves path and bounds untouched;
		// otherwise both are rebuilt as straight segments without hatching.
		if (c.pointCount < 4)
			return;

		c.path.rewind();

		c.bounds.left = Float.MAX_VALUE;
		c.bounds.top = Float.MAX_VALUE;
		c.bounds.right = -Float.MAX_VALUE;
		c.bounds.bottom = -Float.MAX_VALUE;

		float lastX = c.points[0];
		float lastY = c.points[1];
		float minx, maxx, miny, maxy;

		c.path.moveTo(lastX, lastY);

		for (int b = 2; b < c.pointCount; b += 2) {
			float x = c.points[b];
			float y = c.points[b + 1];
			c.path.lineTo(x, y);

			minx = Math.min(lastX, x);
			maxx = Math.max(lastX, x);
			miny = Math.min(lastY, y);
			maxy = Math.max(lastY, y);

			if (c.bounds.right == -Float.MAX_VALUE)
				c.bounds.set(minx - 1, miny - 1, maxx + 1, maxy + 1);
			else
				c.bounds.union(minx - 1, miny - 1, maxx + 1, maxy + 1);

			lastX = x;
			lastY = y;
		}
	}

}
